/*
 * Holds one letter's geometry as read from JSON: outline lines, tracing paths, masks and a list of
 * integer dots. Each Line keeps a flat float array of coordinates and turns it into Vector2 points
 * the first time they are requested, then reuses that array.
 */
package com.zalvatra.letters.utils;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.List;

/**
 * Path data of a letter (outline, tracing paths, masks and dots), loaded from JSON
 */

public class LetterPath {

    private String name;
    private List<Line> letter = new ArrayList<>(1);
    private List<Line> paths = new ArrayList<>(3);
    private List<Line> masks = new ArrayList<>(3);
    private List<Integer> dots = new ArrayList<>(3);

    public List<Line> getLetter() {
        return letter;
    }

    public void setLetter(List<Line> letter) {
        this.letter = letter;
    }

    public List<Line> getPaths() {
        return paths;
    }

    public List<Line> getMasks() {
        return masks;
    }

    public void setPaths(List<Line> paths) {
        this.paths = paths;
    }

    public List<Integer> getDots() {
        return dots;
    }

    public void setDots(List<Integer> dots) {
        this.dots = dots;
    }

    public static class Line {

        public float[] parts;
        private Vector2[] points;

        public float[] getParts() {
            return parts;
        }

        /**
         * Points are built once and cached, so later edits to parts are not reflected in the
         * returned array.
         */
        public Vector2[] getPoints() {

            if (points == null) {
                points = new Vector2[parts.length / 2];
                for (int i = 0; i < parts.length; i++) {
                    // Reads parts as x,y pairs, and the ++i inside the call also steps past the y
                    // value, so {1,2,3,4} becomes (1,2) at index 0 and (3,4) at index 1.
                    points[i / 2] = new Vector2(parts[i], parts[++i]);
                }
            }

            return points;
        }
    }


}
