/*
 * Moves a float toward a target at a fixed rate per millisecond, with 1.0 as its rest value. Each
 * update call adds speed times the time since the previous frame and snaps value onto the target
 * once it gets there. It then turns back toward 1.0 for yoyo, starts another repetition, or
 * reports completion.
 */
package com.quatevo.wallpaper.winterteddy.effects;

public class FloatTween {
	public float value = 1.0f;
	private float defaultTarget = 1.0f;
	private int cycle = 1;
	private int repeatCount = 1;
	private boolean yoyo = false;
	public long startTime;
	private float origin;
	private float speed;
	private boolean running = true;
	private float target;
	/**
	 * Sign of travel, set by setTarget; it stays 0 until then, so update moves nothing before a
	 * target is set.
	 */
	private int direction;

	public FloatTween(float speed)
	{
		this.speed = speed;
	}

	public void setTarget(float target)
	{
		this.target = target;
		this.origin = this.target;
		this.direction = (this.target >= this.defaultTarget ? 1 : -1);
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

			if ((this.yoyo) && (this.target != this.defaultTarget))
			{
				this.target = this.defaultTarget;
				this.direction = (-this.direction);
			}
			else if ((this.cycle >= this.repeatCount) && (this.repeatCount != -1))
			{
				// A repeatCount of -1 never finishes. Example: speed 0.001, target 1.5, yoyo and
				// repeatCount 2 rise for 500 ms, fall back for 500 ms, do that once more and then
				// return true.
				isDone = true;
				this.cycle = 1;
			}
			else
			{
				this.cycle += 1;
				setTarget(this.origin);
			}
		}
		else if ((this.direction == -1) && (this.value < this.target))
		{
			this.value = this.target;

			if ((this.yoyo) && (this.target != this.defaultTarget))
			{
				this.target = this.defaultTarget;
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
}
