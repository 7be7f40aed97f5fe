/*
 * Draws small square particles that fly outward from a point and fade. emit adds three particles
 * per call under the list lock, each with an optional start delay. draw moves each particle from
 * its start toward its endpoint, marks it dead once past, and prunes dead ones at most every two
 * seconds; the volatile active flag lets draw return without the lock when nothing is left.
 * initPaint must run before emit and draw, since it sets the paint and the spread distance.
 */
package com.dorreza.wordsearch;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Random;

public class SparkleEffect {

	private final int refreshIntervalMs = 2000; // ms prune list
	private final int particlesPerBurst = 3;
	private final int minLifeMs = 1000; // min time a particle lives
	private final int lifeJitterMs = 2000;
	private final float minSpread = 0.1f; // min particle distance from center
	private final float spreadRange = 0.2f;
	private float spread; // Overall spread distance, taken from the screen size
	private float speedFactor = 1.5f; // Particle life and speed
	private float particleHalfSize = 4.0f; // half the side of a particle square
	
	private ArrayList<Sparkle> particles = new ArrayList<Sparkle>();
	private volatile boolean active = false;
	
	private Paint paint = null;
	private long lastPruneTime = 0;
	private GameSession host;
	
	private class Sparkle {
		float startX, startY, endX,endY;
		int color;
		long startTime, duration;
		boolean alive;
	}

	SparkleEffect(GameSession host) {
		this.host = host;
	}
	
	public void emit(float xo, float yo, int color, long delay) {
		
		float spr = spread ;
		long ct = System.currentTimeMillis();
		Random rand = host.rng;
		
		synchronized (particles) {
			for (int i = 0; i < particlesPerBurst; i++) {
				Sparkle p = new Sparkle();
				p.startX = xo;
				p.startY = yo;

				p.color = color;
				// Start with a delay!
				p.startTime = ct+delay;
				// Lifetime falls between 1000 and 1999 ms.
				p.duration = rand.nextInt(minLifeMs) + minLifeMs;
				p.alive = true;
				
				double angle = rand.nextDouble()*Math.PI*2;
				// Travel distance is 10–20% of spread. With a 1920 px screen height that is
				// 192–384 px. endX/endY hold the endpoint reached at ratio 1.
				float distance = (rand.nextFloat() * minSpread + minSpread) * spr;
				p.endX =  p.startX + (float) Math.sin(angle) * distance;
				p.endY =  p.startY + (float) Math.cos(angle) * distance;
				particles.add(p);
			}
			if (!active) {
				active = true;
			}
		}
	} // emit
	
	public void draw(Canvas canvas) {
		if (!active) return;
		long ct = System.currentTimeMillis();

		float dx, dy, ratio;
		
		synchronized (particles) {
			
			for (int i = 0; i < particles.size(); i++) {
				Sparkle p = particles.get(i);
				if (!p.alive) continue;
				
				long waited = ct - p.startTime;
				if (waited <= 0) continue;
				// Travel time is stretched by speedFactor, so a 1000 ms particle reaches its
				// endpoint after 1500 ms.
				ratio = (float) waited/ (speedFactor * (float) p.duration);
				
				dx = (p.endX - p.startX) * ratio;
				dy = (p.endY - p.startY) * ratio  ;
				
				if (ratio > 1) {
					p.alive = false;
				}
				paint.setColor(p.color);
				// Alpha falls from 255 at the start to 55 at the endpoint. The frame in which
				// ratio first exceeds 1 is still drawn, slightly past the endpoint.
				paint.setAlpha(255 - (int) (ratio*200));
				canvas.drawRect(p.startX + dx - particleHalfSize, p.startY + dy - particleHalfSize,
					p.startX + dx + particleHalfSize, p.startY + dy + particleHalfSize, paint);				
				
			}
			if (lastPruneTime == 0 || ct - lastPruneTime > refreshIntervalMs) {
				lastPruneTime = ct;
				for (int i = particles.size() - 1; i >= 0 ; i--) {
					if (particles.get(i).alive) continue;
					particles.remove(i);
				}
				// Clearing active here lets draw return early until the next emit.
				if (particles.size() == 0) active = false;
			}
		} // Sync 
	}// draw
	
	public void initPaint() {
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		// Half the side is 0.15 of the font-size dimension, at least 1 px, so a 40 px font gives
		// 12 px squares.
		particleHalfSize =   host.context.getResources().getDimensionPixelSize(R.dimen.font_size)* 0.15f;
		if (particleHalfSize <= 1.01f) {
	    	particleHalfSize =  1;
	    }
		spread = AppGlobal.getAppGlobal(host.activity).screenHeight;
	}
}
