/*
 * Renders a telepad on the client as a pulsing disk, a halo and a turning ring stacked just above
 * the block, plus a six-faced beam, circling dust sparks and a tether that fades toward the paired
 * pad. When labels are enabled it also draws a four-line text plate. Textures come from the
 * TelepadRenderAssets set chosen by the faction gate. Helpers that move the pose push and pop
 * around their work, so each layer starts again from the block origin.
 */
package com.brarilin.missions.pad;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class TelepadRenderer implements BlockEntityRenderer<TelepadBlockEntity> {

    public TelepadRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    public void m_6922_(TelepadBlockEntity pad, float pt, PoseStack ps, MultiBufferSource buf, int light, int overlay) {
        renderPadFX(pad, pt, ps, buf);
        if (pad.isLabelEnabled()) renderLabel(pad, pt, ps, buf);
    }

    private static void renderPadFX(TelepadBlockEntity pad, float pt, PoseStack ps, MultiBufferSource buf) {
        Minecraft mc = Minecraft.m_91087_();
        // Returns early while f_91073_ is null, because its time and its dimension are read below.
        if (mc.f_91073_ == null) return;

        TelepadRenderAssets.Trio art = TelepadRenderAssets.get(pad.getFactionGate());
        long t = mc.f_91073_.m_46467_();
        float time = t + pt;

        float pulse = 0.92f + 0.08f * Mth.m_14031_(time * 0.2f);
        // ringRot adds 2 degrees per unit of time and wraps at 360, so time 200.5 gives 401 % 360
        // = 41 degrees.
        float ringRot = (time * 2.0f) % 360f;

        ps.m_85836_();
        // The layers sit at heights 0.004, 0.01 and 0.08, so their quads never share a plane. Each
        // push and pop pair drops its translate before the next layer is drawn.
        ps.m_85837_(0.5, 0.004, 0.5);
        // Half-sizes are measured from the block centre. The disk at 0.98 therefore spans almost
        // two blocks, and the halo at 1.45 spans 2.9.
        drawTexturedQuad(buf, ps, art.disk, 0.98f * pulse, 0xFFFFFFFF, true);
        ps.m_85849_();

        ps.m_85836_();
        ps.m_85837_(0.5, 0.01, 0.5);
        drawTexturedQuad(buf, ps, art.halo, 1.45f, 0xB0FFFFFF, true);
        ps.m_85849_();

        ps.m_85836_();
        ps.m_85837_(0.5, 0.08, 0.5);
        ps.m_252781_(Axis.f_252436_.m_252977_(ringRot));
        drawTexturedQuad(buf, ps, art.ring, 0.78f, 0xFFFFFFFF, true);
        ps.m_85849_();

        // The pose is back at the block origin here, which drawShortBeam's own centring offset
        // depends on.
        boolean near = mc.f_91074_ != null && mc.f_91074_.m_20183_().m_123314_(pad.m_58899_(), 18);
        if (near || TelepadClientFx.isCharging(pad.m_58899_())) {
            drawShortBeam(buf, ps, 0.06f, 2.2f, art.ring, 0x90FFFFFF);
        }

        spawnSparks(pad.m_58899_(), pad.getFactionGate(), time);

        // The tether needs both the pair's position and its dimension, and it is drawn only when
        // that dimension equals the current level's.
        if (pad.getClientPairPos() != null && pad.getClientPairDim() != null &&
                mc.f_91073_.m_46472_().m_135782_().equals(pad.getClientPairDim())) {
            drawTether(buf, ps, pad.m_58899_(), pad.getClientPairPos(), 0x55FFFFFF);
        }
    }

    /**
     * Builds four lines (id, pairing, faction and fee), sizes a dark plate to the widest of them
     * and centres the text on it at getLabelY.
     */
    private static void renderLabel(TelepadBlockEntity pad, float pt, PoseStack ps, MultiBufferSource buf) {
        Minecraft mc = Minecraft.m_91087_();
        Font font = mc.f_91062_;

        String id = pad.getIdOr("(no id)");

        String destId = pad.getClientPairedTo();
        ResourceLocation destDim = pad.getClientPairDim();
        BlockPos destPos = pad.getClientPairPos();
        final String pairedLine;
        if (destId != null && !destId.isEmpty()) {
            String distSuffix = null;
            if (destDim != null && destPos != null && mc.f_91073_ != null && mc.f_91073_.m_46472_().m_135782_().equals(destDim)) {
                // meters is the square root of m_123331_ between the two positions, rounded to
                // whole metres when shown.
                double meters = Math.sqrt(destPos.m_123331_(pad.m_58899_()));
                String arrow;
                float camYaw = mc.f_91063_.m_109153_().m_90590_();
                // ang is the pair's heading in degrees from atan2(dz, dx), so +x is 0 and +z is
                // 90. Java's % keeps the sign, which is why dir adds 8 and takes % 8 again. For
                // example, ang -180 with camYaw 180 gives -4, which wraps to 4, the left arrow.
                double ang = Math.toDegrees(Math.atan2(destPos.m_123343_() - pad.m_58899_().m_123343_(), destPos.m_123341_() - pad.m_58899_().m_123341_()));
                // Direction to the paired pad relative to the camera, snapped to one of eight arrows
                int dir = ((int) Math.round((ang - camYaw + 180) / 45.0) % 8 + 8) % 8;
                // The index order must match the dir formula. The camera looks along camYaw + 90, so
                // 0 is to its right and 6 ahead; each step turns 45 degrees clockwise on screen.
                String[] ARROWS = {"→","↘","↓","↙","←","↖","↑","↗"};
                arrow = ARROWS[dir];
                distSuffix = "   " + arrow + " " + Math.round(meters) + "m";
            }
            // With an arrow and distance when the pair is in this dimension; with the dimension in
            // brackets when that is known but the pair is elsewhere or has no position; otherwise
            // just the id.
            pairedLine = "Paired: " + destId + (distSuffix != null ? distSuffix : (destDim != null ? "  [" + destDim + "]" : ""));
        } else {
            pairedLine = "Paired: (none)";
        }

        String faction = switch (pad.getFactionGate()) {
            case "sorcerer" -> "Faction: Sorcerer";
            case "curse" -> "Faction: Curse";
            case "curseuser" -> "Faction: Curse User";
            default -> "Faction: Any";
        };
        String fee;
        // The fee line needs both an item id and a positive count. Underscores in m_135815_'s text
        // become spaces, so count 3 and gold_ingot give "Cost: 3× gold ingot".
        if (pad.getFeeItemId() != null && pad.getFeeCount() > 0) {
            fee = "Cost: " + pad.getFeeCount() + "× " + pad.getFeeItemId().m_135815_().replace('_',' ');
        } else {
            fee = "Cost: none";
        }

        List<String> lines = new ArrayList<>();
        lines.add(id);
        lines.add(pairedLine);
        lines.add(faction);
        lines.add(fee);

        ps.m_85836_();
        ps.m_85837_(0.5, pad.getLabelY(), 0.5);
        ps.m_252781_(Minecraft.m_91087_().m_91290_().m_253208_());

        ps.m_252781_(Axis.f_252529_.m_252977_(12f));

        float scale = 0.0125f;
        // Negating x and y maps the font's axes, whose y grows downward, onto the block. A scale
        // of 0.0125 makes 80 font units span one block.
        ps.m_85841_(-scale, -scale, scale);

        int maxW = 0;
        for (String s : lines) maxW = Math.max(maxW, font.m_92895_(s));
        int padX = 8, padY = 6;
        // For example, with f_92710_ at 9 and a widest line of 100, lineH is 11 and totalH is
        // 4*11+2 = 46. The plate then runs from x -58 to 58 and from y -29 to 29, with rows at
        // -22, -11, 0 and 11.
        int lineH = font.f_92710_ + 2;
        int totalH = lines.size() * lineH + 2;

        int x0 = -maxW / 2 - padX;
        int x1 =  maxW / 2 + padX;
        int y0 = -padY - totalH / 2;
        int y1 =  padY + totalH / 2;

        // The plate is queued before the text. fillQuad reads 0xBB000000 as ARGB, giving an alpha
        // of 187/255, about 0.73.
        VertexConsumer plate = buf.m_6299_(RenderType.m_286086_());
        fillQuad(ps, plate, x0, y0, x1, y1, 0xBB000000);

        int baseY = -totalH / 2 + 1;
        for (int i = 0; i < lines.size(); i++) {
            String s = lines.get(i);
            int w = font.m_92895_(s);
            int x = -w / 2;
            int y = baseY + i * lineH;
            font.m_271703_(
                    s,
                    x, y,
                    0xFFEFEFEF,
                    false,
                    ps.m_85850_().m_252922_(),
                    buf,
                    Font.DisplayMode.SEE_THROUGH,
                    0,
                    15728880
            );
        }
        ps.m_85849_();
    }

    /**
     * Lays one square of side 2*halfSize flat at y 0 around the current origin, with the whole
     * texture mapped onto it and an upward normal.
     */
    private static void drawTexturedQuad(MultiBufferSource buf, PoseStack ps, ResourceLocation tex, float halfSize, int abgrColor, boolean fullBright) {
        VertexConsumer vc = buf.m_6299_(RenderType.m_110470_(tex));
        Matrix4f m = ps.m_85850_().m_252922_();

        // The colour is unpacked with alpha in the top byte and red in the lowest, the reverse of
        // fillQuad's ARGB order. The white colours passed here read the same either way.
        int a = (abgrColor >>> 24) & 0xFF;
        int b = (abgrColor >>> 16) & 0xFF;
        int g = (abgrColor >>> 8) & 0xFF;
        int r = (abgrColor) & 0xFF;

        float x0 = -halfSize, x1 = halfSize;
        float z0 = -halfSize, z1 = halfSize;
        int light = fullBright ? 15728880 : 15728880;

        vc.m_252986_(m, x0, 0, z1).m_6122_(r, g, b, a).m_7421_(0, 1).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(ps.m_85850_().m_252943_(), 0, 1, 0).m_5752_();
        vc.m_252986_(m, x1, 0, z1).m_6122_(r, g, b, a).m_7421_(1, 1).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(ps.m_85850_().m_252943_(), 0, 1, 0).m_5752_();
        vc.m_252986_(m, x1, 0, z0).m_6122_(r, g, b, a).m_7421_(1, 0).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(ps.m_85850_().m_252943_(), 0, 1, 0).m_5752_();
        vc.m_252986_(m, x0, 0, z0).m_6122_(r, g, b, a).m_7421_(0, 0).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(ps.m_85850_().m_252943_(), 0, 1, 0).m_5752_();
    }

    /**
     * Builds a hollow beam from six thin faces, each set radius away from the block centre. The
     * outer push and pop undo the centring and all the rotations.
     */
    private static void drawShortBeam(MultiBufferSource buf, PoseStack ps, float radius, float height, ResourceLocation tex, int abgrColor) {
        ps.m_85836_();
        ps.m_85837_(0.5, 0.02, 0.5);
        // Six faces spaced 60 degrees apart around the pad centre
        for (int i = 0; i < 6; i++) {
            // This rotation is never popped, so it accumulates to 60, 120 and on up to 360
            // degrees. The inner push and pop discard only the radius offset.
            ps.m_252781_(Axis.f_252436_.m_252977_(60f));
            ps.m_85836_();
            ps.m_252880_(0, 0, radius);
            drawTexturedBeamFace(buf, ps, tex, height, abgrColor);
            ps.m_85849_();
        }
        ps.m_85849_();
    }

    private static void drawTexturedBeamFace(MultiBufferSource buf, PoseStack ps, ResourceLocation tex, float h, int abgr) {
        VertexConsumer vc = buf.m_6299_(RenderType.m_110470_(tex));
        Matrix4f m = ps.m_85850_().m_252922_();

        int a = (abgr >>> 24) & 0xFF;
        int b = (abgr >>> 16) & 0xFF;
        int g = (abgr >>> 8) & 0xFF;
        int r = (abgr) & 0xFF;

        // The face lies in the x=0 plane, 0.04 wide along z and h tall. With the beam's alpha of
        // 0x90 (144), its bottom corners get (int)(144*0.15) = 21.
        float width = 0.04f;
        int light = 15728880;

        // Bottom vertices fade out so the beam dissolves into the pad
        vc.m_252986_(m, 0, 0, 0).m_6122_(r, g, b, (int)(a*0.15f)).m_7421_(0, 1).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(ps.m_85850_().m_252943_(), 0, 0, 1).m_5752_();
        vc.m_252986_(m, 0, h, 0).m_6122_(r, g, b, a).m_7421_(0, 0).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(ps.m_85850_().m_252943_(), 0, 0, 1).m_5752_();
        vc.m_252986_(m, 0, h, width).m_6122_(r, g, b, a).m_7421_(1, 0).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(ps.m_85850_().m_252943_(), 0, 0, 1).m_5752_();
        vc.m_252986_(m, 0, 0, width).m_6122_(r, g, b, (int)(a*0.15f)).m_7421_(1, 1).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(ps.m_85850_().m_252943_(), 0, 0, 1).m_5752_();
    }

    /**
     * Fills a rectangle in the pose's x-y plane at z 0. It writes only position and colour, with
     * each channel scaled to 0..1.
     */
    private static void fillQuad(PoseStack ps, VertexConsumer vc, int x0, int y0, int x1, int y1, int argb) {
        Matrix4f m = ps.m_85850_().m_252922_();
        float a = ((argb >>> 24) & 0xFF) / 255f;
        float r = ((argb >>> 16) & 0xFF) / 255f;
        float g = ((argb >>> 8) & 0xFF) / 255f;
        float b = ((argb) & 0xFF) / 255f;
        vc.m_252986_(m, x0, y1, 0).m_85950_(r, g, b, a).m_5752_();
        vc.m_252986_(m, x1, y1, 0).m_85950_(r, g, b, a).m_5752_();
        vc.m_252986_(m, x1, y0, 0).m_85950_(r, g, b, a).m_5752_();
        vc.m_252986_(m, x0, y0, 0).m_85950_(r, g, b, a).m_5752_();
    }

    /**
     * Adds four dust particles on each call, coloured by the gate. Nothing is spawned while
     * f_91073_ or f_91074_ is null or when the m_123314_ check against 18 fails.
     */
    private static void spawnSparks(BlockPos pos, String gate, float time) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;
        if (!mc.f_91074_.m_20183_().m_123314_(pos, 18)) return;

        float[] c = switch (gate == null ? "any" : gate) {
            case "sorcerer" -> new float[]{0.16f, 0.55f, 1.0f};
            case "curse" -> new float[]{0.88f, 0.29f, 0.29f};
            case "curseuser" -> new float[]{0.95f, 0.78f, 0.29f};
            default -> new float[]{0.7f, 0.75f, 0.82f};
        };

        for (int i=0;i<4;i++) {
            // Offsets of 1.57 place the sparks about a quarter turn apart, at 0, 1.57, 3.14 and
            // 4.71 radians when time is 0, and they all orbit together.
            double ang = (time * 0.06 + i * 1.57) % (Math.PI*2);
            double r = 0.45 + 0.03*Math.sin(time*0.5 + i);
            double x = pos.m_123341_() + 0.5 + Math.cos(ang)*r;
            double z = pos.m_123343_() + 0.5 + Math.sin(ang)*r;
            double y = pos.m_123342_() + 0.1 + 0.02*Math.sin(time*0.4 + i);
            double vy = 0.003;
            mc.f_91073_.m_7106_(new DustParticleOptions(new Vector3f(c[0], c[1], c[2]), 1.2f), x, y, z, 0, vy, 0);
        }
    }

    /**
     * Lays a narrow ribbon flat at height 0.2 from the block centre toward the pair, using
     * horizontal offsets only. Its alpha fades to 0 at the far end.
     */
    private static void drawTether(MultiBufferSource buf, PoseStack ps, BlockPos from, BlockPos to, int abgr) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;

        double dx = to.m_123341_() - from.m_123341_();
        double dz = to.m_123343_() - from.m_123343_();
        double dist = Math.hypot(dx, dz);
        // A pair less than two blocks away horizontally, such as one directly above, gets no
        // tether.
        if (dist < 2) return;

        ps.m_85836_();
        ps.m_85837_(0.5, 0.2, 0.5);
        // For example, a pair 5 blocks along +x gives an atan2 of 0 and a yaw of -90, so the
        // rotation is 90 degrees.
        float yaw = (float)(Math.toDegrees(Math.atan2(dz, dx)) - 90f);
        ps.m_252781_(Axis.f_252436_.m_252977_(-yaw));

        ResourceLocation tex = TelepadRenderAssets.get("any").ring;
        VertexConsumer vc = buf.m_6299_(RenderType.m_110470_(tex));

        Matrix4f m = ps.m_85850_().m_252922_();
        int a = (abgr >>> 24) & 0xFF;
        int b = (abgr >>> 16) & 0xFF;
        int g = (abgr >>> 8) & 0xFF;
        int r = (abgr) & 0xFF;
        int light = 15728880;
        // Length is capped at 12, so a pair 30 blocks away gets a 12-block ribbon that stops short
        // of it. Only the 0.2 to 0.8 band of the texture is used.
        float len = (float)Math.min(12.0, dist);
        float w = 0.03f;

        vc.m_252986_(m, -w, 0, 0).m_6122_(r,g,b,a).m_7421_(0,0.2f).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(ps.m_85850_().m_252943_(),0,1,0).m_5752_();
        vc.m_252986_(m,  w, 0, 0).m_6122_(r,g,b,a).m_7421_(1,0.2f).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(ps.m_85850_().m_252943_(),0,1,0).m_5752_();
        vc.m_252986_(m,  w, 0, len).m_6122_(r,g,b,0).m_7421_(1,0.8f).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(ps.m_85850_().m_252943_(),0,1,0).m_5752_();
        vc.m_252986_(m, -w, 0, len).m_6122_(r,g,b,0).m_7421_(0,0.8f).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(ps.m_85850_().m_252943_(),0,1,0).m_5752_();

        ps.m_85849_();
    }

    @Override
    public boolean m_5932_(TelepadBlockEntity be) { return false; }
}
