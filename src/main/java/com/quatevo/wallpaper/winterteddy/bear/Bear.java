/*
 * Builds a jointed bear from sprite parts, each attached to a parent part at a fixed offset, and
 * animates those parts by name with three maps. The springs map holds rotation tweens, the poses
 * map holds translation movers, and the breaths map holds a scale tween. update() reads the clock,
 * advances the wake/sleep and blink state, shows or hides the closed eyes, and then calls the base
 * update. updatePart applies whatever the three maps hold for one part, using the now and
 * lastFrame values that update() keeps. Touches swap the idle animations for ones tagged "force",
 * and reset() rebuilds the idle set.
 */
package com.quatevo.wallpaper.winterteddy.bear;

import android.graphics.RectF;
import android.opengl.GLES20;
import android.os.SystemClock;

import com.quatevo.leengl.common.Pair;
import com.quatevo.leengl.common.Point;
import com.quatevo.leengl.common.RandomUtil;
import com.quatevo.leengl.gl.Picker;
import com.quatevo.leengl.wallpaper.Model;
import com.quatevo.leengl.wallpaper.ResourceManager;
import com.quatevo.leengl.wallpaper.Sprite;
import com.quatevo.wallpaper.winterteddy.effects.FloatTween;
import com.quatevo.wallpaper.winterteddy.effects.Mover;
import com.quatevo.wallpaper.winterteddy.effects.Tween;
import com.quatevo.wallpaper.winterteddy.sprites.ScenerySprite;

import java.util.ArrayList;
import java.util.Hashtable;

public class Bear extends Model {

    /**
     * Uptime in milliseconds, captured at the start of update(). scheduleWake and updatePart both
     * read it, so it only holds the current time after update() has run at least once.
     */
    private long now;
    /**
     * Time the current blink started. The time elapsed since then decides both when the eyes
     * reopen and when the next blink begins.
     */
    private long lastTick = 0;
    /**
     * Starting values only: every blink replaces the interval with a random 2500–4000 ms and the
     * duration with a random 100–250 ms.
     */
    private long blinkInterval = 2500;
    private int blinkDuration = 150;
    /**
     * When true, blinking is skipped and the closed-eyes sprite stays visible.
     */
    private boolean asleep;

    private boolean eyesClosed = false;

    /**
     * Time of the previous update(), passed to every tween and mover along with now. It is 0
     * before the first frame and after reset().
     */
    private long lastFrame = 0;
    private long wakeTime;
    /**
     * Set by scheduleWake. While this is true and awake is false, movers on the head group are
     * frozen and breathing is paused. update() clears it once now reaches wakeTime.
     */
    private boolean waiting = false;

    /**
     * The left hind leg picks these three values when its tween completes. The right hind leg
     * reuses whatever the left stored last, so the two legs move with the same delay and repeat
     * count and with mirrored angles.
     */
    private int hLegDelay = 0;
    private float hLegStartValue = 0;
    private int hLegRepeat = 1;

    /**
     * Chooses between two sets of part sizes and offsets. It also sets the breathing amplitude and
     * the vertical offset passed to setOffset.
     */
    private boolean large;
    /**
     * Changed only by loadSkin, never by setAwake. It gates the springs on non-ear parts, the
     * nightFactor uniform, the pose movers and breathing.
     */
    private boolean awake;

    /**
     * All three maps are keyed by part name. A part with no entry is simply not animated by that
     * channel.
     */
    private Hashtable<String, Tween> springs;
    private Hashtable<String, Mover> poses;
    private Hashtable<String, FloatTween> breaths;

    /**
     * Damping passed to every idle pose mover in initPoses; touch movers use their own values.
     */
    private float dampFactor = 3.38e-05f;
    /**
     * Vertical bob distance for the idle head group. For example, a large head of height 2.95
     * gives 2.95 / 43.5 ≈ 0.068.
     */
    private float offset;

    /**
     * Each attach and setDepth call acts on lastPart(), so every one must come straight after the
     * addPart it belongs to. Offsets are relative to the named parent part, and depths rise from
     * -4.998 for the torso and ears to -4.993 for the cap.
     */
    public Bear(ResourceManager resMan, int program, boolean large) {
        super(program);
        this.large = large;

        float size;
        if (large) {
            size = 5.9f;
        } else {
            size = 3.9f;
        }

        // The torso is the root part: it is attached with a null parent at the origin.
        addPart(resMan, "torso", size, size);
        attach(lastPart(), new Point(0, 0), null);
        setDepth(lastPart(), -4.998f);

        if (large) {
            size = 1.48f;
        } else {
            size = 0.98f;
        }

        addPart(resMan, "left_ear", size, size);
        attach(lastPart(), large ? new

                Point(-1.6f, 3.18f) : new

                Point(-1.06f, 2.1f), "torso");

        setDepth(lastPart(), -4.998f);

        if (large) {
            size = 1.48f;
        } else {
            size = 0.98f;
        }

        addPart(resMan, "right_ear", size, size);
        attach(lastPart(), large ? new

                Point(1.6f, 3.18f) : new

                Point(1.06f, 2.1f), "torso");

        setDepth(lastPart(), -4.998f);

        if (large) {
            size = 5.9f;
        } else {
            size = 3.9f;
        }

        addPart(resMan, "pants", size, size);
        attach(lastPart(), large ? new

                Point(0, 0.7f) : new

                Point(0, 0.45f), "torso");

        setDepth(lastPart(), -4.997f);

        if (large) {
            size = 5.9f;
        } else {
            size = 4f;
        }

        addPart(resMan, "outwear", size, size);
        attach(lastPart(), large ? new

                Point(-0.06f, 0.65f) : new

                Point(-0.04f, 0.4f), "torso");

        setDepth(lastPart(), -4.996f);

        if (large)

        {
            size = 2.95f;
        } else

        {
            size = 1.95f;
        }

        addPart(resMan, "head", size, size);
        attach(lastPart(), large ? new

                Point(0, 2.75f) : new

                Point(0, 1.82f), "torso");

        setDepth(lastPart(), -4.996f);

        if (large)

        {
            size = 1.52f;
        } else

        {
            size = 0.98f;
        }

        // The closed-eyes sprite sits over the head. update() toggles its visibility to make the
        // bear blink and sleep.
        addPart(resMan, "closed_eyes", size, size);
        attach(lastPart(), large ? new

                Point(0, -0.32f) : new

                Point(-0.005f, -0.22f), "head");

        setDepth(lastPart(), -4.994f);

        if (large)

        {
            size = 2.98f;
        } else

        {
            size = 1.97f;
        }

        addPart(resMan, "left_hind_leg", size, size);
        attach(lastPart(), large ? new

                Point(-2.13f, -0.81f) : new

                Point(-1.41f, -0.57f), "torso");

        setDepth(lastPart(), -4.995f);

        if (large)

        {
            size = 2.98f;
        } else

        {
            size = 1.97f;
        }

        addPart(resMan, "right_hind_leg", size, size);
        attach(lastPart(), large ? new

                Point(2.13f, -0.81f) : new

                Point(1.41f, -0.57f), "torso");

        setDepth(lastPart(), -4.995f);

        if (large)

        {
            size = 3.03f;
        } else

        {
            size = 2f;
        }

        addPart(resMan, "left_front_leg", size, size);
        attach(lastPart(), large ? new

                Point(-1.5f, 0.33f) : new

                Point(-0.99f, 0.22f), "torso");

        setDepth(lastPart(), -4.994f);

        if (large)

        {
            size = 3.03f;
        } else

        {
            size = 2f;
        }

        addPart(resMan, "right_front_leg", size, size);
        attach(lastPart(), large ? new

                Point(1.5f, 0.33f) : new

                Point(0.99f, 0.22f), "torso");

        setDepth(lastPart(), -4.994f);

        if (large)

        {
            size = 5.8f;
        } else

        {
            size = 3.9f;
        }

        addPart(resMan, "cap", size, size);
        attach(lastPart(), large ? new

                Point(0, 0.3f) : new

                Point(0, 0.2f), "head");

        setDepth(lastPart(), -4.993f);

        // This has to run after the head is added, because it reads the head's size.
        offset = getPart("head").getSize().second / 43.5f;

        springs = new

                Hashtable<>();

        poses = new

                Hashtable<>();

        breaths = new

                Hashtable<>();

        // springs
        Tween lEarTween = new

                Tween(0, 0.2f);

        // Untagged ear tween: updatePart keeps giving it new targets. Its point is the rotation
        // pivot; for a large ear of 1.48 it is about (-0.32, 0.49).
        springs.put("left_ear", lEarTween);
        lEarTween.setTarget(-10);
        lEarTween.point = new

                Point(-getPart("left_ear").getSize().first / 4.57f, getPart("left_ear").getSize().second / 3.0f);

        Tween rEarTween = new

                Tween(0, 0.2f);

        springs.put("right_ear", rEarTween);
        rEarTween.setTarget(10);
        rEarTween.point = new

                Point(getPart("right_ear").getSize().first / 4.57f, getPart("right_ear").getSize().second / 3.0f);

        Tween lHLegTween = new

                Tween(0, 0.02f);

        // Hind legs rock to +5 and -5 and back (yoyo), repeating 5 times, until updatePart gives
        // them a new schedule.
        springs.put("left_hind_leg", lHLegTween);
        lHLegTween.setTarget(5);
        lHLegTween.setYoyo(true);
        lHLegTween.setRepeat(5);
        lHLegTween.point = new

                Point(-getPart("left_hind_leg").getSize().first / 5.23f, getPart("left_hind_leg").getSize().second / 2.61f);

        Tween rHLegTween = new

                Tween(0, 0.02f);

        springs.put("right_hind_leg", rHLegTween);
        rHLegTween.setTarget(-5);
        rHLegTween.setYoyo(true);
        rHLegTween.setRepeat(5);
        rHLegTween.point = new

                Point(getPart("right_hind_leg").getSize().first / 10.67f, getPart("right_hind_leg").getSize().second / 2.44f);

        Tween lFLegTween = new

                Tween(0, 0.03f);

        springs.put("left_front_leg", lFLegTween);
        // Front legs start toward a random positive angle; updatePart then flips the sign of the
        // target each time a cycle ends.
        lFLegTween.setTarget(RandomUtil.random(9f, 12f));
        lFLegTween.point = new

                Point(getPart("left_front_leg").getSize().first / 4.06f, -getPart("left_front_leg").getSize().second / 105.0f);

        Tween rFLegTween = new

                Tween(0, 0.03f);

        springs.put("right_front_leg", rFLegTween);
        rFLegTween.setTarget(RandomUtil.random(10f, 18f));
        rFLegTween.point = new

                Point(-getPart("right_front_leg").getSize().first / 5.45f, -getPart("right_front_leg").getSize().second / 6.244f);

        // Both helpers fill maps created above, so the maps must exist before these calls.
        initPoses();

        initBreathing();
    }

    /**
     * Gives the five head-group parts identical movers from (0,0) to (0, offset), with yoyo and
     * repeat -1, so they bob together. The "normal" tag is what onTouch checks on the head mover
     * to tell idle motion apart from a touch reaction.
     */
    private void initPoses() {
        Mover mover;

        // poses
        mover = new

                Mover(new Point(0, 0), dampFactor, false, true);

        poses.put("head", mover);
        mover.setTarget(new Point(0, offset));
        mover.setYoyo(true);
        mover.setRepeat(-1);
        mover.tag = "normal";

        mover = new

                Mover(new Point(0, 0), dampFactor, false, true);

        poses.put("left_ear", mover);
        mover.setTarget(new Point(0, offset));
        mover.setYoyo(true);
        mover.setRepeat(-1);
        mover.tag = "normal";

        mover = new

                Mover(new Point(0, 0), dampFactor, false, true);

        poses.put("right_ear", mover);
        mover.setTarget(new Point(0, offset));
        mover.setYoyo(true);
        mover.setRepeat(-1);
        mover.tag = "normal";

        mover = new

                Mover(new Point(0, 0), dampFactor, false, true);

        poses.put("closed_eyes", mover);
        mover.setTarget(new Point(0, offset));
        mover.setYoyo(true);
        mover.setRepeat(-1);
        mover.tag = "normal";

        mover = new

                Mover(new Point(0, 0), dampFactor, false, true);

        poses.put("cap", mover);
        mover.setTarget(new Point(0, offset));
        mover.setYoyo(true);
        mover.setRepeat(-1);
        mover.tag = "normal";
    }

    /**
     * Torso-only scale tween toward 1.035 (large) or 1.0233 (small), with yoyo. updatePart applies
     * it to x and y only while the bear is neither awake nor waiting.
     */
    private void initBreathing() {
        FloatTween tween;

        // breaths
        tween = new

                FloatTween(1.75e-05f);

        breaths.put("torso", tween);
        tween.setTarget(large ? 1.035f : 1.02330f);
        tween.setYoyo(true);
        tween.setRepeat(-1);
    }

    /**
     * Empties the map but keeps it, so later gets and puts still work. The null check covers calls
     * made before the map is created.
     */
    private void clearPoses() {
        if (this.poses != null) {
            this.poses.clear();
        }
    }

    private void clearBreathing() {
        if (this.breaths != null) {
            this.breaths.clear();
        }
    }

    /**
     * All parts are ScenerySprites, which is what makes the cast in getPart hold.
     */
    @Override
    protected Sprite createPart(ResourceManager resMan, float width, float height) {
        return new ScenerySprite(resMan, width, height);
    }

    /**
     * The shader gets nightFactor 1 whenever the awake field is false, including while waiting.
     */
    @Override
    protected void applyUniforms() {
        setUniform("nightFactor", this.awake ? 0.0f : 1.0f);
    }

    /**
     * The delay is counted from the now of the last update(). Until then now is 0, so wakeTime
     * equals the delay itself. When the time passes, update() moves the bear into sleep.
     */
    public void scheduleWake(long time) {
        this.eyesClosed = false;
        this.waiting = true;
        this.asleep = false;
        wakeTime = this.now + time;
    }

    // Finds the topmost part under the touch and reacts to it.
    public void onTouch(Point touch, int[] viewport, float near, float far) {
        // Without a touch point or a viewport there is nothing to unproject.
        if (touch == null || viewport == null)
            return;

        // The touch is unprojected with the torso's model matrix, then compared with each part's
        // position from getPosition.
        Point coord = Picker.unproject(touch.x, touch.y, this.getModelMatrix("torso"), getViewMatrix(),
                getProjectionMatrix(), viewport, near, far);
        String jointName = null;

        if (coord != null) {
            ArrayList<String> array = null;

            // Hit test uses an axis-aligned box of the part's size centred on its position,
            // ignoring rotation and scale. For example, a large torso at (0,0) covers -2.95 to
            // 2.95 on both axes.
            for (int i = 0; i < getPartCount(); i++) {
                String partName = getPartName(i);

                Point point = this.getPosition(partName);

                Pair<Float, Float> size = this.getPart(partName).getSize();
                RectF partRect = new RectF();
                partRect.left = point.x - size.first / 2;
                partRect.right = point.x + size.first / 2;
                partRect.top = point.y - size.second / 2;
                partRect.bottom = point.y + size.second / 2;

                if (partRect.contains(coord.x, coord.y)) {
                    if (array == null) {
                        array = new ArrayList<>();
                    }

                    array.add(partName);
                }
            }


            // Of all the parts hit, the one with the largest z wins. On a tie, the earliest part
            // in part order is kept.
            if (array != null) {
                float top = this.getZ(array.get(0));
                jointName = array.get(0);
                for (int i = 1; i < array.size(); i++) {
                    float z = this.getZ(array.get(i));
                    if (z > top) {
                        jointName = array.get(i);
                        top = z;
                    }
                }
            }
        }

        if (jointName != null) {
            // A tap on the body is ignored while the head mover is already tagged "force".
            // Otherwise it stops the ear springs and clears all poses and breathing. It then drops
            // the head group toward (0, -0.07) and starts yoyo movers on both hind legs.
            if (jointName.equals("torso") || jointName.equals("pants")
                    || jointName.equals("outwear")) {

                Mover mover = this.poses.get("head");
                if (mover == null || mover.tag == null
                        || !mover.tag.equals("force")) {
                    setAwake(true);

                    Mover force;

                    this.clearPoses();
                    this.clearBreathing();

                    if (this.springs.containsKey("left_ear")) {
                        Tween tween = springs.get("left_ear");
                        tween.stop();
                    }
                    if (this.springs.containsKey("right_ear")) {
                        Tween tween = springs.get("right_ear");
                        tween.stop();
                    }

                    for (int i = 0; i < getPartCount(); i++) {
                        String partName = getPartName(i);

                        if (partName.equals("left_ear")
                                || partName.equals("right_ear")
                                || partName.equals("head")
                                || partName.equals("closed_eyes")
                                || partName.equals("cap")) {
                            // Touch movers are not yoyo, so the head group moves to the lowered
                            // position and stays there.
                            force = new Mover(new Point(0, 0), 5e-05f, true,
                                    true);

                            this.poses.put(partName, force);
                            force.setTarget(new Point(0, -0.07f));
                            force.tag = "force";
                        }

                        if (partName.equals("left_hind_leg")
                                || partName.equals("right_hind_leg")) {
                            if (this.springs.containsKey(partName)) {
                                Tween tween = springs.get(partName);
                                tween.stop();
                            }

                            // The legs run in opposite phase: the left goes from (0,0) to (-0.03,
                            // 0.06), while the right goes from (0.03, 0.06) back to (0,0).
                            force = new Mover(partName.equals("left_hind_leg") ? new Point(
                                    0, 0) : new Point(0.03f, 0.06f), 0.0006f, true, true);

                            this.poses.put(partName, force);

                            force.setTarget(partName.equals("left_hind_leg") ? new Point(-0.03f,
                                    0.06f) : new Point(0, 0));
                            force.setYoyo(true);
                            force.setRepeat(-1);
                            force.tag = "force";
                        }
                    }
                }
            }

            // A tap on the head has the same guard and head drop as the body branch. It also
            // replaces the ear springs with wider ±20 tweens tagged "force", which updatePart
            // never reschedules. It does not start hind-leg movers.
            if (jointName.equals("head") || jointName.equals("closed_eyes")
                    || jointName.equals("cap")) {

                Mover mover = this.poses.get("head");

                if (mover == null || mover.tag == null
                        || !mover.tag.equals("force")) {
                    setAwake(true);

                    this.clearPoses();
                    this.clearBreathing();

                    Mover force;

                    Tween leftEarForce = new Tween(0, 0.15f);
                    this.springs.put("left_ear", leftEarForce);
                    leftEarForce.setTarget(-20);
                    leftEarForce.point = new Point(-getPart("left_ear").getSize().first / 4.57f,
                            getPart("left_ear").getSize().second / 3.0f);
                    leftEarForce.tag = "force";

                    Tween tween = new Tween(0, 0.15f);
                    this.springs.put("right_ear", tween);
                    tween.setTarget(20);
                    tween.point = new Point(getPart("right_ear").getSize().first / 4.57f,
                            getPart("right_ear").getSize().second / 3.0f);
                    tween.tag = "force";

                    for (int i = 0; i < getPartCount(); i++) {
                        String partName = getPartName(i);
                        if (partName.equals("left_ear")
                                || partName.equals("right_ear")
                                || partName.equals("head")
                                || partName.equals("closed_eyes")
                                || partName.equals("cap")) {

                            force = new Mover(new Point(0, 0), 5e-05f, true,
                                    true);

                            this.poses.put(partName, force);
                            force.setTarget(new Point(0, -0.07f));
                            force.tag = "force";
                        }
                    }
                }
            }

            // The wake-up call happens on every leg tap. The rest runs only if the tapped leg has
            // no pose yet, so a repeat tap on the same leg does nothing.
            if (jointName.equals("left_hind_leg")
                    || jointName.equals("right_hind_leg")) {

                setAwake(true);

                if (!this.poses.containsKey(jointName)) {
                    this.clearBreathing();
                    // clearPoses removes every mover, including a lowered head group, so only the
                    // tapped leg keeps moving afterwards.
                    this.clearPoses();

                    if (this.springs.containsKey("left_hind_leg")) {
                        Tween tween = springs.get("left_hind_leg");
                        tween.stop();
                    }
                    if (this.springs.containsKey("right_hind_leg")) {
                        Tween tween = springs.get("right_hind_leg");
                        tween.stop();
                    }

                    Mover force = new Mover(jointName.equals("left_hind_leg") ? new Point(
                            0, 0) : new Point(0.03f, 0.06f), 0.0006f, true, true);

                    this.poses.put(jointName, force);

                    force.setTarget(jointName.equals("left_hind_leg") ? new Point(-0.03f,
                            0.06f) : new Point(0, 0));
                    force.setYoyo(true);
                    force.setRepeat(-1);
                    force.tag = "force";
                }
            }
        }
    }

    /**
     * Applies three channels in turn: spring rotation, pose translation, then breath scale. A part
     * can be driven by any combination of them.
     */
    @Override
    protected void updatePart(String partName) {
        Sprite part;

        Tween tween = this.springs.get(partName);

        // The ears always get updated; other springs only run while the awake field is true.
        if (tween != null
                && (awake || partName.equals("left_ear") || partName
                .equals("right_ear"))) {

            if (tween.update(now, this.lastFrame)) {
                // When update returns true, the reached value becomes the new start, so the next
                // target is tweened from where the part is now.
                tween.setStartValue(tween.value);

                // Touch tweens are tagged and skipped here. For an untagged ear, direction -1
                // leads back to 0 after 500–1500 ms; otherwise it heads to -10 after 3000–10000
                // ms, so the targets alternate between quick and long pauses.
                if (partName.equals("left_ear") && tween.tag == null) {

                    if (tween.getDirection() == -1) {
                        tween.startTime = this.now + RandomUtil.random(500, 1500);
                        tween.setTarget(0);
                    } else {
                        tween.startTime = this.now + RandomUtil.random(3000, 10000);
                        tween.setTarget(-10);
                    }
                }

                if (partName.equals("right_ear") && tween.tag == null) {

                    if (tween.getDirection() == 1) {
                        tween.startTime = this.now + RandomUtil.random(500, 1500);
                        tween.setTarget(0);
                    } else {
                        tween.startTime = this.now + RandomUtil.random(3000, 10000);
                        tween.setTarget(10);
                    }
                }

                // A fresh shared schedule is drawn: start after 8–18 s, swing to an angle of 4–6
                // and repeat 2–5 times.
                if (partName.equals("left_hind_leg")) {
                    hLegDelay = RandomUtil.random(8000, 18000);
                    hLegStartValue = RandomUtil.random(4f, 6f);
                    hLegRepeat = RandomUtil.random(2, 5);

                    tween.startTime = this.now + hLegDelay;
                    tween.setTarget(hLegStartValue);
                    tween.setRepeat(hLegRepeat);
                }

                // Mirrors the values the left leg stored last, negating the angle.
                if (partName.equals("right_hind_leg")) {
                    tween.startTime = this.now + hLegDelay;
                    tween.setTarget(-hLegStartValue);
                    tween.setRepeat(hLegRepeat);
                }

                // The target takes the opposite sign to the start. For example, a start of 10.5
                // gives a target between -6 and -3, while a negative start gives 9 to 12.
                if (partName.equals("left_front_leg")) {
                    tween.startTime = this.now + RandomUtil.random(7000, 15000);
                    tween.setTarget(tween.getStartValue() < 0 ? RandomUtil.random(9f, 12f)
                            : RandomUtil.random(-6f, -3f));
                }

                if (partName.equals("right_front_leg")) {
                    tween.startTime = this.now + RandomUtil.random(7000, 15000);
                    tween.setTarget(tween.getStartValue() < 0 ? RandomUtil.random(10f, 18f)
                            : RandomUtil.random(-8f, -5f));
                }
            }

            part = getPart(partName);
            // The rotation is applied every frame, not only when a cycle ends, using the tween's
            // pivot point.
            part.setRotation(tween.point.x, tween.point.y, tween.value);
        }

        Mover mover = this.poses.get(partName);

        // While waiting and not awake, the head group stays still, but other parts such as the
        // hind legs keep moving.
        if (mover != null
                && (awake || !waiting
                || (!partName.equals("head")
                && !partName.equals("left_ear") && !partName
                .equals("right_ear")
                && !partName.equals("closed_eyes") && !partName
                .equals("cap")))) {

            // When the closed-eyes mover reports true, setAwake(false) marks the bear asleep with
            // its eyes closed.
            if (mover.update(now, this.lastFrame, awake)) {
                if (partName.equals("closed_eyes")) {
                    setAwake(false);
                }
            }

            part = getPart(partName);
            part.setTranslation(mover.position.x, mover.position.y, 0);
        }

        FloatTween breath = this.breaths.get(partName);

        // Breathing runs only when the awake field is false and no wake is pending; otherwise the
        // torso keeps its last scale.
        if (breath != null && (!awake && !waiting)) {
            breath.update(now, this.lastFrame);
            getPart(partName).setScale(breath.value, breath.value, 1);
        }
    }

    /**
     * Expects skin as at least four ';'-separated fields, in the order pants;outwear;boots;cap, or
     * array indexing fails. "none" hides the pants, outwear or cap, while for boots it loads the
     * plain hind-leg textures instead. For example, "a;none;none;c" loads Bear/Pants/a.pkm with
     * Bear/Pants/a_alpha.pkm, hides the outwear, and loads Bear/Caps/c.pkm.
     */
    @Override
    public void loadSkin(String skin, boolean awake) {

        this.awake = awake;
        setAwake(this.awake);

        loadTexture("torso", "Bear/torso.pkm", "Bear/torso_alpha.pkm");
        loadTexture("left_ear", "Bear/ear_left.pkm", "Bear/ear_left_alpha.pkm");
        loadTexture("right_ear", "Bear/ear_right.pkm", "Bear/ear_right_alpha.pkm");
        loadTexture("head", "Bear/head.pkm", "Bear/head_alpha.pkm");
        loadTexture("closed_eyes", "Bear/closed_eyes.pkm", "Bear/closed_eyes_alpha.pkm");
        loadTexture("left_front_leg", "Bear/front_leg_left.pkm",
                "Bear/front_leg_left_alpha.pkm");
        loadTexture("right_front_leg", "Bear/front_leg_right.pkm",
                "Bear/front_leg_right_alpha.pkm");

        String[] array = skin.split(";");

        String pants = array[0];
        String outwear = array[1];
        String boots = array[2];
        String cap = array[3];

        if (pants.equals("none")) {
            this.getPart("pants").setVisible(false);
        } else {
            this.getPart("pants").setVisible(true);
            String path = "Bear/Pants/" + pants;
            loadTexture("pants", path + ".pkm", path + "_alpha.pkm");
        }

        if (outwear.equals("none")) {
            this.getPart("outwear").setVisible(false);
        } else {
            this.getPart("outwear").setVisible(true);
            String path = "Bear/Outwear/" + outwear;
            loadTexture("outwear", path + ".pkm", path + "_alpha.pkm");
        }

        if (boots.equals("none")) {
            loadTexture("left_hind_leg", "Bear/hind_leg_left.pkm",
                    "Bear/hind_leg_left_alpha.pkm");
            loadTexture("right_hind_leg", "Bear/hind_leg_right.pkm",
                    "Bear/hind_leg_right_alpha.pkm");
        } else {
            String path = "Bear/Boots/" + boots;
            loadTexture("left_hind_leg", path + "_left.pkm", path + "_left_alpha.pkm");
            loadTexture("right_hind_leg", path + "_right.pkm", path + "_right_alpha.pkm");
        }

        if (cap.equals("none")) {
            this.getPart("cap").setVisible(false);
        } else {
            this.getPart("cap").setVisible(true);
            String path = "Bear/Caps/" + cap;
            loadTexture("cap", path + ".pkm", path + "_alpha.pkm");
        }

        // The closed eyes start visible; update() decides their visibility from the next frame on.
        getPart("closed_eyes").setVisible(true);
        // Each textured part gets its two textures on units 0 and 1, matching the colour and alpha
        // files given to loadTexture.
        for (int i = 0; i < this.getPartCount(); i++) {
            String name = this.getPartName(i);

            if (this.getPart(name).hasTextures()) {
                this.getPart(name).setTextureUnit(0, 0);
                this.getPart(name).setTextureUnit(1, 1);
            }
        }
    }

    /**
     * Changes only the eye and sleep flags, not the awake field. Waking also clears waiting, which
     * cancels a wake that scheduleWake set up.
     */
    public void setAwake(boolean awake) {
        this.eyesClosed = !awake;
        this.asleep = !awake;
        if (awake)
            this.waiting = false;
    }

    /**
     * Routes the base-class lookup through getPart, so callers receive a ScenerySprite.
     */
    @Override
    public Sprite findPart(String partName) {
        return getPart(partName);
    }

    /**
     * The order matters: time first, then the sleep transition, blinking and offset, then the base
     * update. lastFrame is set last, so parts animated during super.update() still see the
     * previous frame's time.
     */
    @Override
    public void update() {
        this.now = SystemClock.uptimeMillis();

        // Switches the GL program only when another one is current.
        if (getCurrentProgram() != getProgram()) {
            GLES20.glUseProgram(getProgram());
        }

        ScenerySprite eyes = getPart("closed_eyes");

        long elapsed = this.now - this.lastTick;

        // Once wakeTime passes, the waiting period ends and the bear settles into sleep: asleep
        // and eyesClosed both go true, so the closed eyes stay shown and the blink logic below is
        // skipped.
        if (this.waiting && this.now >= wakeTime) {
            this.waiting = false;
            this.eyesClosed = true;
            this.asleep = true;
        }

        // blinking while awake: eyes closed for blinkDuration every blinkInterval
        if (!asleep) {
            // Example: with an interval of 3000 and a duration of 150, the eyes reopen once 150 ms
            // have passed and close again at 3000 ms with new random values. This check runs
            // before the interval check, so on the frame a blink starts the eyes end up closed.
            if (elapsed >= this.blinkDuration) {
                this.eyesClosed = false;
            }

            if (elapsed >= this.blinkInterval) {
                this.lastTick = this.now;
                this.blinkInterval = RandomUtil.random(2500, 4000);
                this.blinkDuration = RandomUtil.random(100, 250);
                this.eyesClosed = true;
            }

            eyes.setVisible(this.eyesClosed);
        } else {
            eyes.setVisible(true);
        }

        // The small bear is shifted down by 0.5; the large one is not shifted.
        setOffset(0, large ? 0 : -0.5f);

        super.update();

        this.lastFrame = this.now;
    }

    /**
     * The cast holds because createPart only makes ScenerySprites.
     */
    public ScenerySprite getPart(String name) {
        return (ScenerySprite) super.findPart(name);
    }

    @Override
    public String getName() {
        return "Bear";
    }

	/**
	 * Restores the idle state. If the awake field is false, a wake is scheduled 5–9 s after the
	 * last update(). The ear springs are rebuilt untagged, replacing any "force" tweens, every
	 * spring is restarted, and poses and breathing are rebuilt.
	 */
	public void reset() {
		if (!this.awake) {
			this.scheduleWake(RandomUtil.random(5000, 9000));
		} else {
			setAwake(true);
		}

        Tween tween = new Tween(0, 0.2f);
        this.springs.put("left_ear", tween);
        tween.setTarget(-10);
        tween.point = new Point(-getPart("left_ear").getSize().first / 4.57f,
				getPart("left_ear").getSize().second / 3.0f);
		
		tween = new Tween(0, 0.2f);
		this.springs.put("right_ear", tween);
		tween.setTarget(10);
		tween.point = new Point(getPart("right_ear").getSize().first / 4.57f,
				getPart("right_ear").getSize().second / 3.0f);
		
		for (int i = 0; i < this.getPartCount(); i++) {
			String partName = this.getPartName(i);
			// Restarts every spring present, including the leg tweens that touches had stopped.
			if (this.springs.containsKey(partName))
				this.springs.get(partName).start();
		}
		
		this.clearPoses();
		this.clearBreathing();
		this.initPoses();
		this.initBreathing();
		// The next update() passes 0 as the previous frame time to every tween and mover.
		this.lastFrame = 0;
		
	}
}
