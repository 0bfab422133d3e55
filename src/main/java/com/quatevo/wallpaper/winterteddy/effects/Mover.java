/*
 * Moves a 2D point from a start point toward a target along a fixed unit heading, at a given speed
 * per millisecond. setTarget must run before update or copy, since both read the heading it
 * computes. Each update steps the position and, once Vector2.reached reports the target, snaps
 * onto it. It then heads back to the start (yoyo), begins another repetition toward the restart
 * point, or reports completion. Callers say whether the scene is moving forward, and each
 * direction can be disabled per mover.
 */
package com.quatevo.wallpaper.winterteddy.effects;

import com.quatevo.leengl.geometry.VectorMath;
import com.quatevo.leengl.math.Direction;
import com.quatevo.leengl.math.Vector2;

public class Mover {
	public Vector2 position;
	private Vector2 startPoint;
	private float speed;
	private Vector2 target;
	private Vector2 restartPoint;
	/**
	 * Unit heading from normalizing the difference between startPoint and target; update
	 * multiplies it by speed and elapsed milliseconds, and yoyo negates it.
	 */
	private Direction velocity;
	public long startTime;
	private boolean yoyo = false;
	private int repeatCount = 1;
	private int cycle = 1;
	private boolean running = true;
	public Object tag;
	private boolean forwardEnabled;
	private boolean backwardEnabled;

	public Mover(Vector2 startPoint, float speed, boolean forwardEnabled, boolean backwardEnabled)
	{
		this.startPoint = startPoint;
		this.position = new Vector2(this.startPoint);
		this.speed = speed;
		this.forwardEnabled = forwardEnabled;
		this.backwardEnabled = backwardEnabled;
	}

	public Mover copy()
	{
		// The copy shares the same startPoint object, restarts its position at that point rather
		// than at the current one, and leaves tag unset.
		Mover copy = new Mover(this.startPoint, this.speed, this.forwardEnabled, this.backwardEnabled);
		copy.target = new Vector2(this.target);
		copy.restartPoint = new Vector2(this.restartPoint);
		copy.velocity = new Direction(this.velocity.x, this.velocity.y);
		copy.yoyo = this.yoyo;
		copy.repeatCount = this.repeatCount;
		copy.cycle = this.cycle;
		copy.startTime = this.startTime;
		copy.running = this.running;
		return copy;
	}

	public void setRepeat(int repeatCount)
	{
		this.repeatCount = repeatCount;
	}

	public void setTarget(Vector2 target)
	{
		if (this.target == null)
			this.target = new Vector2();

		this.target.set(target);

		// Kept apart from target because yoyo overwrites target with startPoint; each new
		// repetition restores the target from here.
		this.restartPoint = new Vector2(target);

		this.velocity = VectorMath.normalize(VectorMath.difference(this.startPoint, this.target));
	}

	public void setYoyo(boolean yoyo)
	{
		this.yoyo = yoyo;
	}

	// Returns true when the last repetition has reached its target
	public boolean update(long now, long last, boolean isForward)
	{
		boolean isDone = false;

		if (now < this.startTime || !this.running)
			return isDone;
		
		if (isForward)
		{
			if (!this.forwardEnabled)
				return isDone;
		}
		else if (!this.backwardEnabled)
			return isDone;

		this.position.set(this.position.x + this.speed * (now - last) * this.velocity.x, this.position.y + this.speed * (now - last) * this.velocity.y);

		if (this.position.reached(this.target, this.velocity))
		{
			this.position.set(this.target);

			if ((this.yoyo) && (!this.target.equals(this.startPoint)))
			{
				this.target.set( this.startPoint);
				// The heading is fully reversed for the return leg.
				this.velocity.x = -this.velocity.x;
				this.velocity.y = -this.velocity.y;
			}
			else if ((this.cycle >= this.repeatCount) && (this.repeatCount != -1))
			{
				isDone = true;
				this.cycle = 1;
			}
			else
			{
				this.cycle += 1;
				// Recomputes target and heading from startPoint; the position itself is left where
				// it is, not moved back.
				setTarget( this.restartPoint);
			}
		}
		
		return isDone;
	}

	@Override
	public Object clone()
	{
		return copy();
	}
}
