/*
 * Drives one float between a settable start value and a target at a fixed rate per millisecond,
 * with the same leg, yoyo and repeat handling as FloatTween but measured against startValue
 * instead of 1.0. value starts at 0, not at startValue, so callers set it before animating. update
 * advances only while running and once startTime has passed, and start and stop switch running.
 */
package com.quatevo.wallpaper.winterteddy.effects;

import com.quatevo.leengl.math.Vector2;

public class Tween {
	private float startValue;
	public float value;
	public long startTime;
	private float target;
	private float origin;
	/**
	 * Starts at -1, so update moves value downward even before setTarget; setTarget picks the sign
	 * by comparing target with startValue.
	 */
	private int direction = -1;
	private float speed;
	private boolean yoyo = false;
	private int repeatCount = 1;
	private int cycle = 1;
	public Object tag;
	private boolean running = true;
	public Vector2 point;
	
	public Tween(float startValue, float speed)
	{
		this.target = 0.0f;
		this.origin = 0.0f;

		this.startValue = startValue;
		this.speed = speed;
	}

	public void start()
	{
		this.running = true;
	}

	public void setStartValue(float startValue)
	{
		this.startValue = startValue;
	}

	public void setRepeat(int repeatCount)
	{
		this.repeatCount = repeatCount;
	}

	public void setYoyo(boolean yoyo)
	{
		this.yoyo = yoyo;
	}

	// Returns true when the last repetition has reached its target
	public boolean update(long now, long last)
	{
		boolean isDone = false;

		if ((now < this.startTime) || (!this.running))
			return isDone;
		
		this.value += this.speed * (now - last) * this.direction;

		if ((this.direction == 1) && (this.value >= this.target))
		{
			this.value = this.target;

			if ((this.yoyo) && (this.target != this.startValue))
			{
				this.target = this.startValue;
				this.direction = (-this.direction);
			}
			else if ((this.cycle >= this.repeatCount) && (this.repeatCount != -1))
			{
				// A repeatCount of -1 never finishes. Example: startValue 0, target 1, speed
				// 0.002, yoyo and repeatCount 2 rise for 500 ms, fall back for 500 ms, do that
				// once more and then return true.
				isDone = true;
				this.cycle = 1;
			}
			else
			{
				this.cycle += 1;
				setTarget(this.origin);
			}
		}
		else if ((this.direction == -1) && (this.value <= this.target))
		{
			this.value = this.target;

			if ((this.yoyo) && (this.target != this.startValue))
			{
				this.target = this.startValue;
				this.direction = (-this.direction);
			}
			else if ((this.cycle >= this.repeatCount) && (this.repeatCount != -1))
			{
				isDone = true;
				this.cycle = 1;
			}
			else
			{
				this.cycle += 1;
				setTarget(this.origin);
			}
		}
		
		return isDone;
	}

	public void stop()
	{
		this.running = false;
	}

	public void setTarget(float target)
	{
		this.target = target;
		this.origin = this.target;
		this.direction = (this.target < this.startValue ? -1 : 1);
	}

	public int getDirection()
	{
		return this.direction;
	}

	public float getStartValue()
	{
		return this.startValue;
	}
}
