/*
 * Enumerates picture identifiers; each constant carries only its name, spelled as used.
 */
package com.zalvatra.shapes.screen

enum class Pictures {
  car,
  grape,
  cherepaha,
  kaktus,
  rocket,
  xmas_tree2,
  xmas_tree,
  fish2,
  buterfly,
  crown,
  rabbit2,
  fish1,
  snowman,
  home,
  ice_cream,
  tree,
  cake,
  candy,
  cat,
  dino,
  gift,
  rhino,
  fox,
  dog,
  bird,
  korabluk,
  rabbit,
  air,
  fly,
  train
  ;
}
