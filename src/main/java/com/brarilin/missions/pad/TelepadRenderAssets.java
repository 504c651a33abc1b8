/*
 * Draws and caches three procedural 256-pixel textures per gate name: a disk, a ring and a halo,
 * each tinted by one colour from col. get returns a cached Trio if present. Otherwise it converts
 * the colour to NativeImage byte order, renders each image pixel by pixel from distance and angle
 * to the centre, and registers each as a DynamicTexture. It then caches the Trio of locations, so
 * each gate's textures are built on first request and reused after.
 */
package com.brarilin.missions.pad;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/** Tiny procedural textures/sprites for pads & pillars (no external assets required). */
final class TelepadRenderAssets {
    private TelepadRenderAssets() {}

    /**
     * Holds the three texture locations registered for one gate.
     */
    static final class Trio {
        final ResourceLocation disk, ring, halo;
        Trio(ResourceLocation d, ResourceLocation r, ResourceLocation h) { disk = d; ring = r; halo = h; }
    }

    private static final Map<String, Trio> CACHE = new HashMap<>();
    private static boolean inited = false;

    /**
     * Any gate without its own case, including "any", gets the grey-blue.
     */
    private static int col(String gate) {
        return switch (gate) {
            case "sorcerer"  -> 0xFF2A8CFF;  // blue
            case "curse"     -> 0xFFE14A4A;  // red
            case "curseuser" -> 0xFFF2C84B;  // gold
            default          -> 0xFF8FA0B5;  // neutral grey-blue
        };
    }

    static Trio get(String gate) {
        // A null gate shares the "any" cache entry and texture paths.
        gate = gate == null ? "any" : gate;
        Trio t = CACHE.get(gate);
        if (t != null) return t;
        ensureInit();

        int c = col(gate);
        // NativeImage.setPixelRGBA takes ABGR, so red and blue trade places once here; the drawing
        // below treats the two alike.
        c = (c & 0xFF00FF00) | ((c >>> 16) & 0xFF) | ((c & 0xFF) << 16);
        String ns = TelepadRegistry.MODID;
        // 256px textures, generated once per gate and cached
        var disk = makeDisk(ns, "telepad/disk_" + gate,  256, c);
        var ring = makeRing(ns, "telepad/ring_" + gate,  256, c);
        var halo = makeHalo(ns, "telepad/halo_" + gate,  256, c);
        var made = new Trio(disk, ring, halo);
        CACHE.put(gate, made);
        return made;
    }

    /**
     * Only sets a flag; no set-up work happens here.
     */
    private static void ensureInit() {
        if (inited) return;
        inited = true;
    }

    /* ---------------- Internal procedural drawing ---------------- */

    /** Runed radial disk; thin white rim + subtle rune segments. */
    private static ResourceLocation makeDisk(String ns, String path, int size, int argb) {
        NativeImage img = new NativeImage(size, size, true);
        int cx = size / 2, cy = size / 2;
        // With size 256 the centre is 128 and rMax is 122.88. Pixels beyond rMax are cleared, so
        // the white rim shows only between 120.32 and 122.88.
        float rMax = size * 0.48f;
        float rim = size * 0.47f, rimWide = size * 0.49f;

        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                float dx = x - cx, dy = y - cy;
                float r = (float) Math.hypot(dx, dy);
                if (r > rMax) { img.m_84988_(x, y, 0x00000000); continue; }

                // base radial gradient (brighter center, soft falloff)
                float t = 1f - (r / rMax);
                // Alpha eases from 0.45 of full at the centre, about 114 of 255, to zero at rMax,
                // with the 2.2 power making it fall off quickly.
                float a = (float) Math.pow(t, 2.2);
                int base = mulA(argb, a * 0.45f);

                // rim stroke (thin bright outline)
                if (r > rim && r < rimWide) {
                    base = rgba(1f, 1f, 1f, 1.0f); // opaque white outline
                }

                // subtle rune segments (6 radial waves) near the ring
                float ang = (float) Math.atan2(dy, dx); // [-PI, PI]
                float segs = 6f;
                float segPhase = (ang + (float)Math.PI) / (2f * (float)Math.PI); // 0..1
                // Splits the circle into six equal angular bands; bands is the position inside the
                // current one, from 0 to 1.
                float bands = (segPhase * segs) % 1f;
                if (r > size * 0.33f && r < size * 0.42f) {
                    float stripe = Math.abs(bands - 0.5f);
                    // k is positive only while bands lies between 0.15 and 0.85. It peaks at 0.35
                    // in the middle, giving a mark alpha of 0.20 + 0.35 × 0.65 = 0.4275.
                    float k = Math.max(0f, 0.35f - stripe);
                    if (k > 0f) {
                        int mark = mulA(argb, 0.20f + k * 0.65f);
                        base = over(mark, base);
                    }
                }

                img.m_84988_(x, y, base);
            }
        }
        return register(ns, path, img);
    }

    /** Ring with circuit ticks and a tiny faint segment marking the +x direction. */
    private static ResourceLocation makeRing(String ns, String path, int size, int argb) {
        NativeImage img = new NativeImage(size, size, true);
        int cx = size / 2, cy = size / 2;
        // For 256 this gives a solid band between 89.6 and 99.84 pixels from the centre.
        float r1 = size * 0.35f, r2 = size * 0.39f; // band radius

        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                float dx = x - cx, dy = y - cy;
                float r = (float) Math.hypot(dx, dy);
                int out = 0x00000000;

                // main band
                if (r > r1 && r < r2) {
                    out = mulA(argb, 0.95f);
                }

                // circuit ticks (every 30°)
                float ang = (float) Math.atan2(dy, dx); // -PI..PI
                float deg = (float) Math.toDegrees(ang);
                if (deg < 0) deg += 360f;
                float step = deg % 30f;
                // Within 1.2 degrees of each multiple of 30 degrees, giving 12 ticks straddling
                // the band's inner edge from 87.6 to 91.6.
                boolean tick = (step < 1.2f || step > 28.8f);
                if (tick && r > r1 - 2f && r < r1 + 2f) {
                    out = over(mulA(argb, 0.9f), out); // stronger tick
                }

                // tiny faint marker near the center along +x
                if (r < 8f && Math.abs(dy) < 2f && dx > 0) {
                    out = over(mulA(argb, 0.25f), out);
                }

                img.m_84988_(x, y, out);
            }
        }
        return register(ns, path, img);
    }

    /** Soft orb halo; linear alpha falloff. */
    private static ResourceLocation makeHalo(String ns, String path, int size, int argb) {
        NativeImage img = new NativeImage(size, size, true);
        int cx = size / 2, cy = size / 2;
        float rMax = size * 0.49f;

        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                float dx = x - cx, dy = y - cy;
                float r = (float) Math.hypot(dx, dy);
                if (r > rMax) { img.m_84988_(x, y, 0x00000000); continue; }

                float t = r / rMax;          // 0 center → 1 edge
                float a = (1f - t);          // linear fade
                a *= 0.25f;                  // strength
                // Alpha falls linearly from 0.2 of full at the centre, 51 of 255, to zero at rMax
                // 125.44.
                int px = mulA(argb, a * 0.8f);
                img.m_84988_(x, y, px);
            }
        }
        return register(ns, path, img);
    }

    /**
     * Wraps the image in a DynamicTexture and hands it to the client through m_118495_ under
     * ns:path, which is what get returns for render code to bind.
     */
    private static ResourceLocation register(String ns, String path, NativeImage img) {
        DynamicTexture tex = new DynamicTexture(img);
        ResourceLocation rl = new ResourceLocation(ns, path);
        Minecraft.m_91087_().m_91097_().m_118495_(rl, tex);
        return rl;
    }

    /* ---------------- color utils ---------------- */
    private static int rgba(float r, float g, float b, float a) {
        // Each channel is scaled from 0 to 1 up to 0 to 255 and masked to one byte, so 1.0 gives
        // 255.
        int A = (int)(a*255f) & 0xFF, R = (int)(r*255f) & 0xFF, G = (int)(g*255f) & 0xFF, B = (int)(b*255f) & 0xFF;
        return (A<<24) | (R<<16) | (G<<8) | B;
    }
    /**
     * Scales only the alpha byte and leaves the colour bytes unchanged, so colours stay straight,
     * not premultiplied. For example, alpha 255 times 0.45 truncates to 114.
     */
    private static int mulA(int argb, float mul) {
        int A = (int)(((argb >>> 24) & 0xFF) * mul);
        return (A<<24) | (argb & 0x00FFFFFF);
    }
    // simple source-over compositing for shapes drawn into transparent bg
    private static int over(int src, int dst) {
        int aS = (src >>> 24) & 0xFF, aD = (dst >>> 24) & 0xFF;
        int rS = (src >>> 16) & 0xFF, gS = (src >>> 8) & 0xFF, bS = src & 0xFF;
        int rD = (dst >>> 16) & 0xFF, gD = (dst >>> 8) & 0xFF, bD = dst & 0xFF;
        // Straight-alpha source-over: the result alpha is the source alpha plus what the source
        // leaves of the destination. If both are transparent it returns 0, which avoids dividing
        // by zero below.
        int a = aS + aD * (255 - aS) / 255;
        if (a == 0) return 0;
        // Each channel is the alpha-weighted mix divided back by the result alpha. An opaque
        // source returns its own colour unchanged, and a source over a fully transparent
        // destination keeps its colour as well.
        int r = (rS * aS + rD * aD * (255 - aS) / 255) / a;
        int g = (gS * aS + gD * aD * (255 - aS) / 255) / a;
        int b = (bS * aS + bD * aD * (255 - aS) / 255) / a;
        return (a<<24) | (r<<16) | (g<<8) | b;
    }
}
