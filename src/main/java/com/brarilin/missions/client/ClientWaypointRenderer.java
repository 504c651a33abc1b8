/*
 * Draws a floating marker in the world above one target block column: a downward chevron, a small
 * rectangle outline above it and an optional text label, all in one colour. setTarget and
 * clearTarget store the target in static volatile fields, and renderWorld reads them on each
 * RenderLevelStageEvent. It draws only when a target is set and the viewed level's dimension id
 * matches it. The marker's height is looked up from the heightmap every frame, so it follows
 * terrain changes at that column. Its position is taken relative to the camera and then turned by
 * minus the camera yaw, so the flat shape faces the viewer horizontally.
 */
package com.brarilin.missions.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jjk_mission_system", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ClientWaypointRenderer {
    /**
     * A null curDim means no target; renderWorld checks it before anything else and draws nothing.
     */
    private static volatile ResourceLocation curDim = null;
    private static volatile int curX = 0, curZ = 0;
    /**
     * The default 0xFF00FFFF unpacks to alpha 1, red 0, green 1 and blue 1.
     */
    private static volatile int curColor = 0xFF00FFFF; // ARGB
    private static volatile String curLabel = "";

    public static void setTarget(ResourceLocation dim, int x, int z, int argb, String label) {
        // A null label is stored as empty, which renderWorld treats as having no label.
        curDim = dim; curX = x; curZ = z; curColor = argb; curLabel = label == null ? "" : label;
    }
    public static void clearTarget() {
        // Coordinates and colour keep their old values; they go unused while curDim is null.
        curDim = null; curLabel = "";
    }

    @SubscribeEvent
    public static void renderWorld(RenderLevelStageEvent e) {
        if (curDim == null) return;
        // The event fires for several stages per frame, so this check keeps drawing to a single
        // stage.
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || !mc.f_91073_.m_46472_().m_135782_().equals(curDim)) return;

        int ty = mc.f_91073_.m_6924_(Heightmap.Types.MOTION_BLOCKING, curX, curZ);
        double tx = curX + 0.5;
        double tz = curZ + 0.5;
        // The marker is centred on the block and its tip is lifted three blocks above the
        // motion-blocking top: x=10, z=-4 and height 64 give (10.5, 67.0, -3.5).
        double tyf = ty + 3.0;

        Camera cam = mc.f_91063_.m_109153_();
        double camX = cam.m_90583_().m_7096_();
        double camY = cam.m_90583_().m_7098_();
        double camZ = cam.m_90583_().m_7094_();

        PoseStack ps = e.getPoseStack();
        ps.m_85836_();
        ps.m_85837_(tx - camX, tyf - camY, tz - camZ);
        ps.m_252781_(Axis.f_252436_.m_252977_(-cam.m_90590_()));

        // An unsigned shift and a mask take out each 8-bit channel of the ARGB int, which is then
        // scaled to 0..1.
        float a = ((curColor >>> 24) & 0xFF) / 255f;
        float r = ((curColor >>> 16) & 0xFF) / 255f;
        float g = ((curColor >>> 8)  & 0xFF) / 255f;
        float b = ( curColor         & 0xFF) / 255f;

        MultiBufferSource.BufferSource buf = mc.m_91269_().m_110104_();
        VertexConsumer vc = buf.m_6299_(RenderType.m_110504_());

        ps.m_85841_(1.4f, 1.4f, 1.4f);

        // Down chevron
        addLine(vc, ps, 0, 0, 0,  -0.4f, 0.55f, 0,  r,g,b,a);
        addLine(vc, ps, 0, 0, 0,   0.4f, 0.55f, 0,  r,g,b,a);
        addLine(vc, ps, 0, 0.30f, 0,0, 0.95f, 0,    r,g,b,a);

        // Little box above the chevron
        final float s = 0.55f;
        addLine(vc, ps, -s, 1.1f, 0,  s, 1.1f, 0, r,g,b,a);
        addLine(vc, ps,  s, 1.1f, 0,  s, 1.3f, 0, r,g,b,a);
        addLine(vc, ps,  s, 1.3f, 0, -s, 1.3f, 0, r,g,b,a);
        addLine(vc, ps, -s, 1.3f, 0, -s, 1.1f, 0, r,g,b,a);

        // label
        if (!curLabel.isEmpty()) {
            ps.m_85836_();
            // The camera orientation holds the yaw too, so the marker's -yaw turn is undone first.
            ps.m_252781_(Axis.f_252436_.m_252977_(cam.m_90590_()));
            ps.m_252781_(mc.m_91290_().m_253208_());
            ps.m_85841_(-0.025f, -0.025f, 0.025f);
            Font font = mc.f_91062_;
            int w = font.m_92895_(curLabel);
            // Starting the text at -w/2 centres it horizontally on the marker's axis.
            font.m_271703_(curLabel, -w/2f, -26f, 0xFFFFFF, false,
                    ps.m_85850_().m_252922_(), buf, Font.DisplayMode.SEE_THROUGH, 0, 0xF000F0);
            ps.m_85849_();
        }

        buf.m_109912_(RenderType.m_110504_());
        ps.m_85849_();
    }

    /**
     * Emits one segment as two vertices in the current pose's local space, so calls must come
     * after the translate, rotate and scale. The normal is a fixed (0,1,0) passed through the
     * pose's normal matrix.
     */
    private static void addLine(VertexConsumer vc, PoseStack ps,
                                float x1,float y1,float z1,float x2,float y2,float z2,
                                float r,float g,float b,float a) {
        PoseStack.Pose pose = ps.m_85850_();
        vc.m_252986_(pose.m_252922_(), x1,y1,z1).m_85950_(r,g,b,a).m_252939_(pose.m_252943_(), 0,1,0).m_5752_();
        vc.m_252986_(pose.m_252922_(), x2,y2,z2).m_85950_(r,g,b,a).m_252939_(pose.m_252943_(), 0,1,0).m_5752_();
    }

    private ClientWaypointRenderer() {}
}
