// Stand-in for Minecraft's com.mojang.blaze3d.shaders.Uniform (not the game's code): a shader value kept in int or float storage.
package com.mojang.blaze3d.shaders;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/** Types 0-3 are int storage, others float; a set with the wrong kind fails (null storage) as in the game. */
public class Uniform {
    private final IntBuffer intValues;
    private final FloatBuffer floatValues;

    public Uniform(int type, int count) {
        intValues = type < 4 ? IntBuffer.allocate(count) : null;
        floatValues = type < 4 ? null : FloatBuffer.allocate(count);
    }

    public void set(float x) { floatValues.put(0, x); }

    public void set(float x, float y) { floatValues.put(0, x).put(1, y); }

    public void set(float x, float y, float z) { floatValues.put(0, x).put(1, y).put(2, z); }

    public void set(float x, float y, float z, float w) { floatValues.position(0); floatValues.put(x).put(y).put(z).put(w); floatValues.position(0); }

    public void set(int x) { intValues.put(0, x); }

    public void set(int x, int y) { intValues.put(0, x).put(1, y); }
}
