/*
 * Runs a fixed-capacity pool of spinning snowflake sprites that fall across a rectangle,
 * introducing them one at a time and recycling each at the top once it passes the bottom. start
 * spawns the first flake, and draw, called each frame, advances every flake, respawns finished
 * ones, adds the next scheduled flake and renders all of them with the given GL program.
 * Slot-indexed parallel arrays hold each flake's sprite, start, end and current point, spin and
 * spawn time. setMatrices hands camera matrices to current and later sprites. stop drops the
 * sprites, release also drops the arrays, and resize reallocates them for a new capacity.
 */
package com.quatevo.wallpaper.winterteddy.effects;

import android.graphics.RectF;
import android.opengl.GLES20;
import android.os.SystemClock;

import com.quatevo.leengl.math.RandomUtils;
import com.quatevo.leengl.math.Vector2;
import com.quatevo.leengl.motion.Motion;
import com.quatevo.leengl.wallpaper.RenderContext;
import com.quatevo.wallpaper.winterteddy.sprites.SkySprite;

import java.lang.ref.WeakReference;

public class SnowSystem {
	private boolean nightMode = true;
	private SkySprite[] flakes;
	private Vector2[] positions;
	private Vector2[] endPositions;
	private Vector2[] startPositions;
	private float[] spinSpeeds;
	private float[] spinDirections;
	private float[] angles;
	private float fallSpeed = 0.0003f;
	private boolean running = false;
	private float baseSpin = 0.24f;
	private RectF area;
	/**
	 * Held weakly; once the context is gone, no new sprites are created.
	 */
	private WeakReference<RenderContext> contextRef;
	private int program;
	private float depth;
	private float flakeSize;
	/**
	 * Milliseconds between scheduled spawns, and also the minimum wait after the latest spawn
	 * before a finished flake is recycled.
	 */
	private int respawnDelay;
	private float minScale = 0.02f;
	private float maxScale = 0.15f;
	private long[] spawnTimes;
	private float[] viewMatrix;
	private float[] projMatrix;
	private long lastTime = 0;
	/**
	 * Time at which draw adds another flake; 0 means none is scheduled.
	 */
	private long nextSpawn = 0;
	private long lastSpawn = 0;

	public static int scaleForSize(String size, int value)
	{
		int m;
		if ((size.equals("small"))){
			m = value << 1; 
		}else if (size.equals("moderate")){
			m = value; 
		}else if (size.equals("large")){
			m = Math.round(value / 2.0f);
		}else
			return 0;
		return m;
	}

	public static int flakeCountFor(String size, Depth depth)
	{
		// Far gets twice the Near count for each size, and an unknown size gives 0.
		if (size.equals("small"))
		{
			switch (depth)
			{
			case Near:
				return 15;
			case Middle:
				return 22;
			case Far:
				return 30;
			}
		}

		if (size.equals("moderate"))
		{
			switch (depth)
			{
			case Near:
				return 30;
			case Middle:
				return 45;
			case Far:
				return 60;
			}
		}

		if (size.equals("large"))
		{
			switch (depth)
			{
			case Near:
				return 60;
			case Middle:
				return 90;
			case Far:
				return 120;
			}
		}
		
		return 0;
	}

	public SnowSystem(RenderContext context, int program, RectF area, float depth, int flakeCount, float flakeSize, float fallSpeed, int respawnDelay)
	{
		this.area = area;
		this.contextRef = new WeakReference<>(context);
		this.depth = depth;
		this.program = program;
		this.flakeSize = flakeSize;
		this.respawnDelay = respawnDelay;
		this.fallSpeed = fallSpeed;
		// Every parallel array shares flakeCount as its length; slots start empty and are filled
		// by spawnFlake.
		this.flakes = new SkySprite[flakeCount];
		this.spawnTimes = new long[this.flakes.length];
		this.positions = new Vector2[this.flakes.length];
		this.endPositions = new Vector2[this.flakes.length];
		this.startPositions = new Vector2[this.flakes.length];
		this.spinSpeeds = new float[this.flakes.length];
		this.spinDirections = new float[this.flakes.length];
		this.angles = new float[this.flakes.length];
	}

	// An index of -1 creates a new flake sprite in a free slot before placing it
	private void spawnFlake(int index)
	{
		boolean spaced;

		float x = Float.NaN;

		{
		
			spaced = false;
			int tries = 0;

			// Picks a start that keeps some distance from the other flakes, giving up after five tries
			while ((!spaced) && (tries < 5))
			{
				x = RandomUtils.randomFloat(this.area.left, this.area.right);
				spaced = true;

				for (int i = 0; i < this.startPositions.length; i++)
				{
					// A candidate counts as too close when it lies within a tenth of the area
					// width of any stored start, including the old start of the slot being
					// respawned. After five rejections the last candidate is used anyway.
					if ((this.startPositions[i] == null) || (Math.abs(x - this.startPositions[i].x) > this.area.width() / 10.0F))
						continue;
					spaced = false;
					tries++;
					break;
				}
			}

			if (index == -1)
			{
				RenderContext context = contextRef == null ? null : this.contextRef.get();
				SkySprite flake = null;

				if ((context != null) && (this.flakes != null) && (this.flakes.length != 0))
				{
					// A sprite is created only while the context is alive and the pool has
					// capacity; otherwise the spawn is abandoned before any slot is touched.
					flake = new SkySprite(context, this.flakeSize, this.flakeSize);
					flake.initialize();
					index = -1;

					for (int j = 0; j < this.flakes.length; j++)
					{
						if (this.flakes[j] != null)
							continue;
						index = j;
						break;
					}

					if (index == -1)
					{
						long oldest=0;
						index = 0;
						
						for (int m = 0; m < this.spawnTimes.length; m++)
						{
							if (this.spawnTimes[m] >= oldest)
								continue;	
							oldest= this.spawnTimes[m];
							index = m;
						}
					}

					// Each new sprite gets the snowflake mask texture, the shared program and
					// whatever matrices setMatrices last stored.
					flake.setTextures(new String[] { "Background/Elements/snowflake_mask.pkm" });
					flake.setProgram(this.program);
					flake.setMatrices(this.viewMatrix,this.projMatrix);
					this.flakes[index] = flake;
				}
				else
				{
					index = -1;
				}

				if (index == -1)
				{
					return;
				}
			}
		}

		// Flakes enter at the top edge. Example: height 2, Motion.factor() 0.5 and direction 1 put
		// the end point 1 unit left of the start, slanting the fall against the direction.
		this.startPositions[index] = new Vector2(x, this.area.top);
		this.endPositions[index] = new Vector2(x - this.area.height() * Motion.factor() * Motion.direction(), this.area.bottom);
		this.positions[index] = new Vector2(x, this.area.top);
		// With baseSpin 0.24 the bounds are 0.16 and 0.32 per millisecond; the spin sign comes
		// from a 1 to 1000 draw compared with 500.
		this.spinSpeeds[index] = RandomUtils.randomFloat(this.baseSpin - this.baseSpin / 3.0F, this.baseSpin + this.baseSpin / 3.0F);
		this.spinDirections[index] = (RandomUtils.randomInt(1, 1000) > 500 ? 1.0F : -1.0F);
		this.angles[index] = 0.0F;
		this.spawnTimes[index] = SystemClock.uptimeMillis();
		this.lastSpawn = this.spawnTimes[index];
		// filled ends as 1 only when every slot holds a sprite; an empty array leaves it 0.
		int filled= 0;
		if(this.flakes != null)
		{
			for (int m = 0; m < this.flakes.length; m++)
			{
				if (this.flakes[m] == null)
				{
					filled=0;
					break;
				}
				filled=1;
			}
		}
		
		// No further spawn is scheduled once every slot holds a flake
		if (filled== 1)
			this.nextSpawn = 0L;
		else
			this.nextSpawn = (this.spawnTimes[index] + this.respawnDelay);
	}

	/**
	 * Frees every sprite and drops the arrays, so only resize gives the system slots again; draw
	 * returns early afterwards because running is false.
	 */
	public void release()
	{
		this.running = false;

		if (this.flakes != null)
		{
			for (int i = 0; i < this.flakes.length; i++)
			{
				if (this.flakes[i] == null)
					continue;
				this.flakes[i].release();
				this.flakes[i] = null;
			}
		}

		this.flakes = null;
		this.positions = null;
		this.spawnTimes = null;
		this.startPositions = null;
		this.spinSpeeds = null;
		this.spinDirections = null;
		this.angles = null;
	}

	public void setScaleRange(float minScale, float maxScale)
	{
		this.minScale = minScale;
		this.maxScale = maxScale;
	}

	/**
	 * Sizes every array to the new count and, if the system was running, starts it again from a
	 * single flake.
	 */
	public void resize(int flakeCount)
	{
		boolean wasRunning = this.running;
		release();
		this.flakes = new SkySprite[flakeCount];
		this.spawnTimes = new long[this.flakes.length];
		this.positions = new Vector2[this.flakes.length];
		this.endPositions = new Vector2[this.flakes.length];
		this.startPositions = new Vector2[this.flakes.length];
		this.spinSpeeds = new float[this.flakes.length];
		this.spinDirections = new float[this.flakes.length];
		this.angles = new float[this.flakes.length];

		if (wasRunning)
			start();
	}

	public void setNightMode(boolean nightMode)
	{
		this.nightMode = nightMode;
	}

	/**
	 * Reads the flakes array, which release sets to null, so this runs only while the arrays
	 * exist.
	 */
	public void setMatrices(float[] viewMatrix, float[] projMatrix)
	{
		this.viewMatrix = viewMatrix;
		this.projMatrix = projMatrix;
		
		for (int i = 0; i < this.flakes.length; i++)
		{
			if(this.flakes[i] != null)
				this.flakes[i].setMatrices(viewMatrix, projMatrix);
		}
	}

	public void start()
	{
		if (!this.running)
		{
			this.running = true;
			// The first frame after a start only records the time again.
			this.lastTime = 0;

			// j becomes 1 when any slot already holds a sprite; only an empty pool gets its first
			// flake here.
			int j = 0;
			if (this.flakes != null)
			{
				for (int i = 0; i < this.flakes.length; i++)
				{
					if(this.flakes[i] != null){
						j=1;
						break;
					}
					j=0;
				}
			}
			
			if (j == 0)
				spawnFlake(-1);
		}
	}

	public void setRespawnDelay(int respawnDelay)
	{
		this.respawnDelay = respawnDelay;

		// While running, a new delay restarts the pool from one flake; otherwise stop returns at
		// once because running is already false.
		if (this.running)
			restart();
		else
			stop();
	}

	public void stop()
	{
		int i;
		// Unlike release, keeps the arrays, so start can refill the same slots; emptied slots are
		// skipped by draw because their sprite is null.
		if (!this.running)
			return;

		this.running = false;

		if (this.flakes == null)
			return;

		for (i = 0; i < this.flakes.length; i++)
		{
			if (this.flakes[i] == null)
				continue;
			this.flakes[i].release();
			this.flakes[i] = null;
		}
	}

	public void restart()
	{
		stop();
		start();
	}

	public void draw()
	{
		if (!this.running)
		{
			return;
		}
		
		long now = SystemClock.uptimeMillis();

		// The first frame only records the time. start resets lastTime, so the first frame after a
		// restart does not advance by the whole gap.
		if (this.lastTime != 0)
		{
			long elapsed = now - this.lastTime;

			for (int i = 0; i < this.flakes.length; i++)
			{
				if (this.flakes[i] == null)
					continue;
				
				if((this.positions[i] == null) || (this.startPositions[i] == null))
					continue;
					
				// Each step covers fallSpeed times elapsed of the whole start-to-end vector, so a
				// fall takes 1 / fallSpeed milliseconds, about 3333 ms at 0.0003.
				this.positions[i].x+= (this.fallSpeed * elapsed * (this.endPositions[i].x - this.startPositions[i].x));
				this.positions[i].y+= (this.fallSpeed * elapsed * (this.endPositions[i].y - this.startPositions[i].y));

				// A flake past its end point is respawned once the respawn delay has passed
				if (this.positions[i].y < this.endPositions[i].y)
				{
					// The end test is y below the end y, so area.bottom is expected to be
					// numerically lower than area.top. The delay counts from the latest spawn of
					// any flake; until it passes, the finished flake keeps falling below its end,
					// drawn but not spun.
					if (now - this.lastSpawn < this.respawnDelay)
						continue;
					this.positions[i] = null;
					spawnFlake(i);
				}
				else{
					this.angles[i] += (this.spinSpeeds[i] * elapsed * this.spinDirections[i]);

					// Angles wrap to 0 once they reach 360 or -360.
					if ((this.angles[i] < 360.0F) && (this.angles[i] > -360.0F))
						continue;
					this.angles[i] = 0.0F;
				}
			}

			// Adds the next flake in a free slot; spawnFlake clears nextSpawn once every slot is
			// filled.
			if ((this.nextSpawn != 0) && (now >= this.nextSpawn))
				spawnFlake(-1);
		}

		this.lastTime = now;
		int[] currentProgram = new int[1];
     										
     	// Switches program only when a different one is current, so glUseProgram is not called
     	// again each frame.
     	GLES20.glGetIntegerv(GLES20.GL_CURRENT_PROGRAM,currentProgram,0);
     	if(currentProgram[0] != this.program)
     		GLES20.glUseProgram(this.program);
		
		for (int i = 0; i < this.flakes.length; i++)
		{
			if (this.flakes[i] == null ||this.positions[i] == null)
				continue;
			
			int nightFactorLocation =flakes[i].uniformLocation("nightFactor");
			int colorLocation = this.flakes[i].uniformLocation("u_Color");
			// nightFactor is 0 in night mode and 1 otherwise; the color is always white.
			GLES20.glUniform1f(nightFactorLocation, this.nightMode ? 0.0f : 1.0f);
			GLES20.glUniform3f(colorLocation, 1.0f,1.0f, 1.0f);
			this.flakes[i].beginTransform();
			this.flakes[i].setTransform(this.positions[i].x, this.positions[i].y, this.depth);
			this.flakes[i].rotate(0.0f, 1.0f, -this.angles[i]);
			// Passes max(maxScale × Motion.factor(), minScale): with the default scale range,
			// factor 0.5 gives 0.075, while factor 0.1 gives 0.015, raised to 0.02.
			this.flakes[i].rotate( Math.max(this.maxScale*Motion.factor(), this.minScale), 1.0f, this.angles[i]);
			this.flakes[i].draw(); 
			
		}
	}
}
