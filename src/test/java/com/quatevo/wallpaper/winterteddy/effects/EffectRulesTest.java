/*
 * Checks the effects package's motion and snow rules: a yoyo tween's cycle counting, a mover's
 * stopping and freezing, the scroller's wrap-around and the snow size tables. Each update is given
 * the current and previous times, so the elapsed time, and with it each expected value, follows
 * from the numbers alone.
 */
package com.quatevo.wallpaper.winterteddy.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quatevo.leengl.math.Vector2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EffectRulesTest {

    @Test
    public void aYoyoTweenCountsACycleOnlyBackAtItsStart() {
        Tween tween = new Tween(0, 1f);
        tween.setTarget(10);
        tween.setYoyo(true);
        tween.setRepeat(2);
        // The first 10 units carry the value from 0 to its target 10, yet update returns false,
        // since a cycle is not done until the value returns.
        assertFalse(tween.update(10, 0));
        assertEquals(10, tween.value, 0);
        assertFalse(tween.update(20, 10));
        assertFalse(tween.update(30, 20));
        // After two out-and-back cycles, 40 units in, update returns true with the value at 0.
        assertTrue(tween.update(40, 30));
        assertEquals(0, tween.value, 0);
    }

    @Test
    public void aMoverStopsAtItsTargetAndFreezesInADisabledDirection() {
        Mover mover = new Mover(new Vector2(0, 0), 0.01f, true, false);
        mover.setTarget(new Vector2(0, 1));
        // At 0.01 per unit, 50 units move y from 0 to 0.5.
        assertFalse(mover.update(50, 0, true));
        assertEquals(0.5f, mover.position.y, 1e-6);
        // With the third argument false, 50 more units leave y at 0.5.
        assertFalse(mover.update(100, 50, false));
        assertEquals(0.5f, mover.position.y, 1e-6);
        // 100 units would carry y past 1, so it stops exactly at the target and update reports
        // arrival.
        assertTrue(mover.update(200, 100, true));
        assertEquals(new Vector2(0, 1), mover.position);

        Mover forever = new Mover(new Vector2(0, 0), 0.01f, true, true);
        forever.setTarget(new Vector2(1, 0));
        forever.setYoyo(true);
        forever.setRepeat(-1);
        // With repeat -1 and yoyo it never reports done: 100 units reach x 1 and 100 more bring it
        // back to the start.
        assertFalse(forever.update(100, 0, true));
        assertFalse(forever.update(200, 100, true));
        assertEquals(new Vector2(0, 0), forever.position);
    }

    @Test
    public void aScrolledItemWrapsByTheFractionOfItsOvershoot() {
        Scroller scroller = Scroller.create("test", 1, 2f, 0f, 0f, 0f, 0.003f);
        // Items are reached by name through static methods; itemAt on the returned instance gives
        // the same item.
        Scroller.update("test");
        Scroller.getItem("test", 0).x = 4.5f;
        Scroller.update("test");
        // The set value 4.5 wraps to 0.5 on the next update, and -0.5 below wraps to 1.5: both
        // shift by a multiple of 2.
        assertEquals(0.5f, Scroller.getItem("test", 0).x, 1e-5);
        scroller.itemAt(0).x = -0.5f;
        Scroller.update("test");
        assertEquals(1.5f, Scroller.getItem("test", 0).x, 1e-5);
        Scroller.remove("test");
        // After remove, getItem on the name gives a zero vector rather than failing.
        assertEquals(Vector2.zero(), Scroller.getItem("test", 0));
    }

    @Test
    public void snowSizesScaleAndCountByLevel() {
        // For 5, sizes from small to none give 10, 5, 3 and 0, so smaller flakes get the larger
        // value; none gives no flakes at any depth.
        assertEquals(10, SnowSystem.scaleForSize("small", 5));
        assertEquals(5, SnowSystem.scaleForSize("moderate", 5));
        assertEquals(3, SnowSystem.scaleForSize("large", 5));
        assertEquals(0, SnowSystem.scaleForSize("none", 5));
        assertEquals(22, SnowSystem.flakeCountFor("small", Depth.Middle));
        assertEquals(120, SnowSystem.flakeCountFor("large", Depth.Far));
        assertEquals(0, SnowSystem.flakeCountFor("none", Depth.Near));
    }
}
