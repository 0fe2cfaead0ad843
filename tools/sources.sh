#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources): copies src/main/java into target/src-main, which is
# the compiled source root, leaving out the files and folders listed in pom.xml's <excluded.sources>
# (paths relative to src/main/java). An entry that names nothing fails the build, so the list stays current.
set -euo pipefail
cd "$(dirname "$0")/.."
OUT=target/src-main
rm -rf "$OUT"; mkdir -p "$OUT"
cp -rp src/main/java/. "$OUT"
for f in ${1:-}; do rm -r "$OUT/$f"; done
