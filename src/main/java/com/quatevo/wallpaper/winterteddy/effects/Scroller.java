/*
 * Keeps named strips of items that drift horizontally between start and start + length and wrap
 * around, held in a static registry that callers reach by name. create registers a strip, update
 * is called once per frame for each name, and getItem reads an item's position. The first update
 * only records the time and brings in one item at the entry edge chosen by Motion.direction().
 * Later items are added one at a time, each once the newest has travelled length / count, until
 * every slot is filled. Each item has its own random height and speed, drawn again whenever it
 * wraps.
 */
package com.quatevo.wallpaper.winterteddy.effects;

import android.os.SystemClock;

import com.quatevo.leengl.math.RandomUtils;
import com.quatevo.leengl.math.Vector2;
import com.quatevo.leengl.motion.Motion;

import java.util.ArrayList;
import java.util.List;

public class Scroller
{
	private int count = 0;
	private Vector2[] items;
	private float[] speeds;
	private float start;
	private float end;
	private float length;
	private float spacing;
	private long lastTime = 0;
	private float baseSpeed = 0.003f;
	private long elapsed;
	private float minY;
	private float maxY;
	/**
	 * Slot of the most recently added item; becomes -1 once every slot is filled, which stops
	 * further additions.
	 */
	private int leadIndex;
	private String name = "";
	/**
	 * Shared by all callers; lookups return the first entry whose name matches, so a second create
	 * under the same name stays hidden behind the first.
	 */
	private static List<Scroller> scrollers = new ArrayList<>();

	public static Vector2 getItem(String name, int index)
	{
		Scroller scroller = find(name);

		if (scroller == null)
			return Vector2.zero();

		Vector2 item = scroller.itemAt(index);

		return item;
	}

	public static Scroller create(String name, int count, float length, float start, float minY, float maxY, float baseSpeed)
	{   
		Scroller scroller = new Scroller();
		scroller.name = name;
		scroller.count = count;
		scroller.length = length;
		scroller.start = start;
		scroller.end = (scroller.start + scroller.length);
		scroller.minY = minY;
		scroller.maxY = maxY;
		scroller.lastTime = 0L;
		scroller.baseSpeed = baseSpeed;
		scroller.items = new Vector2[scroller.count];
		scroller.speeds = new float[scroller.count];
		scrollers.add(scroller);
		
		return scroller;
	}

	public static void remove(String name)
	{
		int i = indexOf(name);

		if (i != -1)
			scrollers.remove(i);
	}

	public static int indexOf(String name)
	{
		for (int i = 0; i < scrollers.size(); i++)
		{
			Scroller scroller = scrollers.get(i);

			if ((scroller == null) || (!scroller.name.equals(name)))
				continue;

			return i;
		}

		return -1;
	}

	public static Scroller find(String name)
	{
		int i = indexOf(name);

		if (i == -1)
			return null;

		Scroller scroller = scrollers.get(i);

		return scroller;
	}

	// Moves the items of the named scroller and wraps those that leave the range to the other side
	public static void update(String name)
	{
		Scroller scroller = find(name);
		
		if (scroller == null)
			return;
		
		long now = SystemClock.uptimeMillis();
			
		if (scroller.lastTime == 0)
		{
			scroller.lastTime = now;
			scroller.elapsed = 0;
			scroller.placeItem(-1, Motion.direction() > 0 ? scroller.start : scroller.end, 0.0F);
			return;
		}

		scroller.elapsed = (now - scroller.lastTime);

		for (int i = 0; i < scroller.count; i++)
		{
			if (scroller.items[i] == null)
				continue;

			// Movement scales with elapsed milliseconds, the item's own speed and Motion's factor
			// and direction, so a negative direction moves items toward start.
			scroller.items[i].x += scroller.speeds[i] * scroller.elapsed * Motion.factor() * Motion.direction();

			// Once the newest item has moved one spacing away, the next one is brought in
			if (i == scroller.leadIndex)
			{
				if ((Motion.direction() > 0) && (scroller.items[i].x >= scroller.start + scroller.spacing))
					scroller.placeItem(-1, scroller.start, 0.0F);

				if ((Motion.direction() < 0) && (scroller.items[i].x <= scroller.end - scroller.spacing))
					scroller.placeItem(-1, scroller.end, 0.0F);
			}

			if (scroller.items[i].x >= scroller.end)
			{
				float overshoot = scroller.items[i].x - scroller.end;
				// Keeps only the part of the overshoot within one length. Example: start 0, length
				// 10, x 13 gives overshoot 3, fraction 0.3 and a new x of 3; an overshoot of 23
				// also gives 3.
				float fraction = overshoot / scroller.length - (float)Math.floor(overshoot / scroller.length);
				scroller.placeItem(i, scroller.start, fraction * scroller.length);
				continue;
			}

			if (scroller.items[i].x > scroller.start)
				continue;

			// Example: start 0, length 10, x -4 gives overshoot 4, fraction 0.4 and a new x of 10
			// - 4 = 6. An item lying exactly on start also wraps, to end.
			float overshoot = scroller.start - scroller.items[i].x;
			float fraction = overshoot / scroller.length - (float)Math.floor(overshoot / scroller.length);
			scroller.placeItem(i, scroller.end, fraction * -scroller.length);
		}
		
		scroller.lastTime = now;
	}

	public Vector2 itemAt(int index)
	{
		// An empty slot returns a fresh vector at the entry edge and mid height without storing
		// it; an index outside count throws.
		if (this.items[index] == null)
		{
			Vector2 item = new Vector2(Motion.direction() > 0 ? this.start : this.end,(this.minY + this.maxY) / 2.0f);
			return item;
		}

		return this.items[index];
	}

	// An index of -1 puts a new item into the first free slot, if there is one
	public void placeItem(int index, float position, float offset)
	{
		// Height and speed are drawn again for every placement; with baseSpeed 0.003 the jitter
		// bounds are -0.001 and 0.002.
		float y = RandomUtils.randomFloat(this.minY, this.maxY);
		float jitter = RandomUtils.randomFloat(-this.baseSpeed / 3.0f, this.baseSpeed / 1.5f);

		if (index == -1)
		{
			boolean isfull = true;
			
			for (int i1 = 0; i1 < this.count; i1++)
			{
				if (this.items[i1] == null)
				{
					isfull = false;
					break;
				}
			}

			if (!isfull)
			{
				// Items are spaced evenly: length 10 and count 4 bring in a new item after every
				// 2.5 units the newest one travels.
				this.spacing = (this.length / this.count);
				for (int i = 0; i < this.count; i++)
				{
					if (this.items[i] != null)
						continue;
					this.items[i] = new Vector2(position + offset, y);
					this.speeds[i] = (this.baseSpeed + jitter);
					this.leadIndex = i;
					break;
				}
			}
			else
			{
				this.leadIndex = -1;
			}
		}
		else
		{
			this.items[index] = new Vector2(position + offset, y);
			this.speeds[index] = (this.baseSpeed + jitter);
		}
	}
}
