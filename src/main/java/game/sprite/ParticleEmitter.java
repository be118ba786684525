/*
 * Runs a fixed set of particles, each given a random offset and a random start delay, then stepped
 * through three image frames. update advances every particle and, at the end of its frames, either
 * restarts it when looping is set or removes it; a non-looping emitter sets finished once no
 * particles remain. paint draws each particle's current frame relative to a given origin. Particle
 * is an inner class so that reset can read the emitter's baseX and range fields.
 */
package game.sprite;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app3.MathUtils;

import java.util.Vector;

public class ParticleEmitter {
    public GameImage[] images;
    public Vector particles;
    public int baseX;
    public byte count;
    public short rangeX;
    public short rangeY;
    public boolean looping;
    public boolean finished;
    public long startTime;

    public ParticleEmitter(GameImage[] images, int count, int rangeX, int rangeY) {
        this.images = images;
        this.particles = new Vector();
        // count is stored as a byte, so a value above 127 wraps negative and the loop below then
        // creates no particles.
        this.count = (byte) count;
        this.rangeX = (short) rangeX;
        this.rangeY = (short) rangeY;

        byte index = 0;
        while (index < this.count) {
            // These particles are placed while baseX is still 0; a baseX assigned later only
            // affects a particle at its next reset.
            this.particles.addElement(new Particle());
            index = (byte) (index + 1);
        }

        this.startTime = System.currentTimeMillis();
    }

    public void paint(BitmapGraphics g, int x, int y) {
        for (int index = particles.size() - 1; index >= 0; index--) {
            ParticleEmitter.Particle particle = (ParticleEmitter.Particle) particles.elementAt(index);
            // frame runs from 0 to 2, so images must hold at least three entries.
            g.drawImageAnchored(images[particle.frame], particle.x + x, particle.y + y, 3);
        }
    }

    public void update() {
        // Iterates backwards so that removeElement in the non-looping branch does not shift
        // particles that are still to be visited.
        for (int index = this.particles.size() - 1; index >= 0; index--) {
            ParticleEmitter.Particle particle = (ParticleEmitter.Particle) this.particles.elementAt(index);
            if (particle.delay > 0) {
                particle.delay = (byte) (particle.delay - 1);
                continue;
            }

            // advance the frame every third tick
            if (particle.ticks++ % 3 != 0) {
                continue;
            }

            // ticks starts at 1 and is post-incremented, so after the delay the tick values 1 and
            // 2 are skipped and 3 passes, giving the first frame step on the third call.
            if (particle.frame < 2) {
                particle.frame = (byte) (particle.frame + 1);
                continue;
            }

            if (this.looping) {
                particle.frame = 0;
                particle.reset();
            } else {
                this.particles.removeElement(particle);
            }
        }

        // A looping emitter never sets finished; a non-looping one sets it once every particle has
        // played its last frame and been removed.
        if (!this.looping && System.currentTimeMillis() - this.startTime >= 0L && this.particles.isEmpty()) {
            this.finished = true;
        }
    }

    public class Particle {
        public short x;
        public short y;
        public byte delay;
        public byte ticks;
        public byte frame;

        public Particle() {
            this.ticks = 1;
            this.reset();
        }

        public final void reset() {
            this.x = (short) MathUtils.randomInRange(baseX, ParticleEmitter.this.rangeX);
            // y is the negation of a randomInRange result, so particles start above the origin by
            // up to rangeY when that result is positive.
            this.y = (short) (-MathUtils.randomInRange(0, ParticleEmitter.this.rangeY));
            this.delay = (byte) MathUtils.randomInRange(0, 10);
            // Restoring ticks and frame here makes a looping particle replay its whole animation
            // after a fresh random delay.
            this.ticks = 1;
            this.frame = 0;
        }
    }
}
