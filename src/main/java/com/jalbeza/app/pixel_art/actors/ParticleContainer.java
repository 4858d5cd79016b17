package com.jalbeza.app.pixel_art.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

/**
 * Actor that draws pooled particle effects at their own positions, so it must sit untransformed
 * at 0,0 of the stage or parent whose coordinates the callers give. Completed effects are freed
 * back to the pool.
 */
public class ParticleContainer extends Actor {
    private ParticleEffect effect;
    private ParticleEffectPool pool;
    private Array<ParticleEffectPool.PooledEffect> effects = new Array<>();

    public ParticleContainer(String effectFile, String imagesDir, int maxEffects) {
        effect = new ParticleEffect();
        effect.load(Gdx.files.internal(effectFile), Gdx.files.internal(imagesDir));
        pool = new ParticleEffectPool(effect, 1, maxEffects);
    }

    /**
     * The caller sets the position and starts the effect.
     */
    public ParticleEffectPool.PooledEffect obtainEffect() {
        ParticleEffectPool.PooledEffect pooledEffect = pool.obtain();
        effects.add(pooledEffect);
        return pooledEffect;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        for (int i = effects.size - 1; i >= 0; i--) {
            ParticleEffectPool.PooledEffect pooledEffect = effects.get(i);
            pooledEffect.update(delta);
            if (pooledEffect.isComplete()) {
                pooledEffect.free();
                effects.removeIndex(i);
            }
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        for (ParticleEffectPool.PooledEffect pooledEffect : effects) {
            pooledEffect.draw(batch);
        }
    }

    /**
     * Also takes the container off its stage, so the next screen adds it to its own stage again.
     */
    @Override
    public void clear() {
        super.clear();
        for (ParticleEffectPool.PooledEffect pooledEffect : effects) {
            pooledEffect.free();
        }
        effects.clear();
        remove();
    }

    public void dispose() {
        clear();
        pool.clear();
        effect.dispose();
    }
}
