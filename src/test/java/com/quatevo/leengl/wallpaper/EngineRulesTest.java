/*
 * Unit tests for engine rules, run under Robolectric with the application as render host. They
 * check sprite placement within layers, a part's position relative to its parent, an empty scene
 * list, swipe and paging rules of the screen scroller, and when a point counts as having reached a
 * target along a heading.
 */
package com.quatevo.leengl.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quatevo.leengl.common.Point;
import com.quatevo.leengl.math.Direction;
import com.quatevo.leengl.math.Vector2;
import com.quatevo.leengl.scroll.ScreenScroller;
import com.quatevo.wallpaper.winterteddy.bear.Bear;
import com.quatevo.wallpaper.winterteddy.bear.MiddleTreeLayer;
import com.quatevo.wallpaper.winterteddy.bear.NearTreeLayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EngineRulesTest {
    /**
     * RenderHost is satisfied by a lambda that returns the Robolectric application.
     */
    private final RenderHost host = RuntimeEnvironment::getApplication;
    /**
     * A column-major 4x4 identity. With it as both matrices, model matrices come out in the
     * layer's own units.
     */
    private final float[] identity = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};

    @Test
    public void aLayerPlacesItsSpritesEdgeToEdgeCentredOnItsPosition() {
        NearTreeLayer row = new NearTreeLayer(host, 1, false);
        row.setMatrices(identity, identity);
        // Placement is computed during draw, so sprite matrices are read only after it.
        row.draw();
        // In a column-major model matrix, indices 12, 13 and 14 hold the x, y and z translation.
        assertPlaced(row.getSprite("1"), -3.75f, -2.9f, -5f);
        assertPlaced(row.getSprite("4"), 3.75f, -2.9f, -5f);

        MiddleTreeLayer trees = new MiddleTreeLayer(host, 1, false);
        trees.setMatrices(identity, identity);
        trees.draw();
        float[] tree1 = trees.getSprite("tree1").modelMatrix;
        float[] tree2 = trees.getSprite("tree2").modelMatrix;
        float[] bg = trees.getSprite("bg").modelMatrix;
        // tree2 sits 28 units below tree1, and bg sits 20 units right of and 10 units above tree2.
        assertEquals(tree1[13] - 28, tree2[13], 1e-4);
        assertEquals(tree2[12] + 20, bg[12], 1e-4);
        assertEquals(tree2[13] + 10, bg[13], 1e-4);
    }

    private static void assertPlaced(Sprite sprite, float x, float y, float z) {
        assertEquals(x, sprite.modelMatrix[12], 1e-4);
        assertEquals(y, sprite.modelMatrix[13], 1e-4);
        assertEquals(z, sprite.modelMatrix[14], 1e-4);
    }

    @Test
    public void aModelPartStandsAtItsOffsetFromItsParent() {
        Bear bear = new Bear(host, 1, false);
        Point eyes = bear.getPosition("closed_eyes");
        assertEquals(-0.005f, eyes.x, 1e-6);
        // The expected y is written as a sum of two offsets, the parent's and the part's own.
        assertEquals(1.82f - 0.22f, eyes.y, 1e-6);
    }

    @Test
    public void aSceneListFindsAndRemovesOnlyWhatItHolds() {
        SceneObjectList list = new SceneObjectList();
        Bear bear = new Bear(host, 1, false);
        // An empty list removes nothing, finds nothing and reports no update.
        assertFalse(list.remove(bear));
        assertNull(list.find("Bear"));
        assertFalse(list.update());
    }

    @Test
    public void aPagingLauncherOverridesSwipesAndSwipesStopAtTheEnds() {
        ScreenScroller scroller = new ScreenScroller();
        scroller.setScreenCount(3);
        // At offset 0 of three screens, two swipes to the right leave the offset at 0. Swiping
        // stops at the first screen.
        scroller.onSwipe(1);
        scroller.onSwipe(1);
        assertEquals(0f, scroller.getOffset(), 0);
        // Once the launcher reports a page step of 0.25, its offset rules and the left swipe after
        // it is ignored.
        scroller.onOffsetsChanged(0.25f, 0.25f);
        scroller.onSwipe(-1);
        assertEquals(0.25f, scroller.getOffset(), 0);
    }

    @Test
    public void aPointHasReachedItsTargetOnceAtOrPastItAlongTheHeading() {
        Direction left = new Direction(-1, 0);
        // Heading left from x=1, the target at 0 lies ahead, so it is not reached. A point at
        // x=-0.1 has passed it whatever its y. With a zero heading, equal points count as reached.
        assertFalse(new Vector2(1, 0).reached(new Vector2(0, 0), left));
        assertTrue(new Vector2(-0.1f, 5).reached(new Vector2(0, 0), left));
        assertTrue(new Vector2(0, 0).reached(new Vector2(0, 0), new Direction(0, 0)));
    }
}
