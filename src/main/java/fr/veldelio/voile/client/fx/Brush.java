package fr.veldelio.voile.client.fx;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Arrays;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Tampon de vertices pour tous les rubans et mailles de surface.
 *
 * Format posé : POSITION_COLOR, en QUADS. Les sommets sont accumulés ici puis
 * vidés dans un Tesselator en une passe, en fin de rendu.
 */
public final class Brush {

    /**
     * Initial capacity is 4096 vertices.
     */
    private static final int STRIDE = 7; // x y z r g b a
    private float[] data = new float[STRIDE * 4096];
    private int used;

    private float cr = 1.0F;
    private float cg = 1.0F;
    private float cb = 1.0F;

    public void reset() {
        this.used = 0;
    }

    public boolean isEmpty() {
        return this.used == 0;
    }

    public void colour(float r, float g, float b) {
        this.cr = r;
        this.cg = g;
        this.cb = b;
    }

    /** Couleur éclaircie vers le blanc selon la chaleur. */
    public void colourHot(float r, float g, float b, float heat) {
        // Heat 0 keeps the colour and 1 gives white, e.g. r 0.5 at heat 0.4 gives 0.7. The colour
        // applies only to vertices emitted afterwards.
        this.cr = r + (1.0F - r) * heat;
        this.cg = g + (1.0F - g) * heat;
        this.cb = b + (1.0F - b) * heat;
    }

    public void vertex(double x, double y, double z, float alpha) {
        // Capacity doubles when the next vertex does not fit. It never shrinks, and reset() keeps
        // the array.
        if (this.used + STRIDE > this.data.length) {
            this.data = Arrays.copyOf(this.data, this.data.length * 2);
        }
        this.data[this.used] = (float) x;
        this.data[this.used + 1] = (float) y;
        this.data[this.used + 2] = (float) z;
        this.data[this.used + 3] = this.cr;
        this.data[this.used + 4] = this.cg;
        this.data[this.used + 5] = this.cb;
        this.data[this.used + 6] = alpha;
        this.used += STRIDE;
    }

    public void vertex(Vec3 p, float alpha) {
        vertex(p.f_82479_, p.f_82480_, p.f_82481_, alpha);
    }

    /** Émet un quad, sauf s'il est entièrement transparent. */
    public void quad(Vec3 a, Vec3 b, Vec3 c, Vec3 d, float alphaA, float alphaB, float alphaC, float alphaD) {
        // Either all four vertices are written or none are, so the QUADS grouping of four stays
        // aligned.
        if (alphaA <= 0.002F && alphaB <= 0.002F && alphaC <= 0.002F && alphaD <= 0.002F) {
            return;
        }
        vertex(a, alphaA);
        vertex(b, alphaB);
        vertex(c, alphaC);
        vertex(d, alphaD);
    }

    /** Triangle émis comme un quad dont les deux derniers sommets coïncident. */
    public void tri(Vec3 a, Vec3 b, Vec3 c, float alphaA, float alphaB, float alphaC) {
        // The degenerate fourth vertex keeps every primitive at four vertices.
        quad(a, b, c, c, alphaA, alphaB, alphaC, alphaC);
    }

    /** Dessine tout et vide le tampon. */
    public void flush(Matrix4f matrix) {
        if (this.used == 0) {
            return;
        }
        // Additive blending adds colour times alpha to the target, so draw order does not matter.
        // Culling is off so shells show from inside, and depth writes are off so layers do not
        // hide each other.
        RenderSystem.enableBlend();
        RenderSystem.blendFuncSeparate(
            GlStateManager.SourceFactor.SRC_ALPHA,
            GlStateManager.DestFactor.ONE,
            GlStateManager.SourceFactor.ONE,
            GlStateManager.DestFactor.ZERO
        );
        RenderSystem.disableCull();
        RenderSystem.depthMask(false);
        RenderSystem.setShader(GameRenderer::m_172811_);

        Tesselator tess = Tesselator.m_85913_();
        BufferBuilder buf = tess.m_85915_();
        // Mode and format must match the four-vertex, seven-float layout accumulated above.
        buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        for (int i = 0; i < this.used; i += STRIDE) {
            buf.m_252986_(matrix, this.data[i], this.data[i + 1], this.data[i + 2])
                .m_85950_(this.data[i + 3], this.data[i + 4], this.data[i + 5], this.data[i + 6])
                .m_5752_();
        }
        tess.m_85914_();

        // Restores the state changed above before returning.
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
        // An empty buffer returns earlier without touching render state.
        this.used = 0;
    }
}
