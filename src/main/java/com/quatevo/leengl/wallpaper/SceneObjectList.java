/*
 * Keeps the objects sorted lazily: add marks the list unsorted, and update sorts it before a
 * frame.
 */
package com.quatevo.leengl.wallpaper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * A scene's objects, iterated far to near: there is no depth test, so draw order alone decides
 * what covers what.
 */
public class SceneObjectList implements Iterable<SceneObject> {
    private final List<SceneObject> objects = new ArrayList<>();
    private boolean sorted = true;

    public void add(SceneObject object) {
        objects.add(object);
        sorted = false;
    }

    public boolean remove(SceneObject object) {
        // Removing keeps the remaining order, so the sorted flag is left as it is.
        return objects.remove(object);
    }

    public SceneObject find(String name) {
        for (SceneObject object : objects) {
            // The first object with that name wins, and null comes back when none matches.
            if (object.getName().equals(name)) {
                return object;
            }
        }
        return null;
    }

    public void clear() {
        objects.clear();
    }

    /**
     * Puts the objects back in draw order.
     */
    public void refresh() {
        // Ascending depth puts the farthest object first, so depths -5, -2 and 0 draw in that
        // order. A depth changed after adding is only picked up when this is called.
        objects.sort(Comparator.comparingDouble(SceneObject::getDepth));
        sorted = true;
    }

    /**
     * Readies the list for a frame; false when there is nothing to draw.
     */
    public boolean update() {
        if (!sorted) {
            refresh();
        }
        return !objects.isEmpty();
    }

    @Override
    public Iterator<SceneObject> iterator() {
        return objects.iterator();
    }
}
