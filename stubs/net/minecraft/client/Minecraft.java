// Stand-in for Minecraft 1.20.1's net.minecraft.client.Minecraft (not the real class).
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;

/** The client singleton. The host builds it; all fields are plain and settable. */
public class Minecraft {
    /** Extra: the current client, returned by m_91087_(); null until the host creates one. */
    public static Minecraft instance;

    public ClientLevel f_91073_;
    public LocalPlayer f_91074_;
    public Font f_91062_ = new Font();
    public Options f_91066_ = new Options();
    public GameRenderer f_91063_ = new GameRenderer();

    /** Extra: scaled GUI size handed to overlays by the host. */
    public int guiWidth = 427;
    public int guiHeight = 240;

    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final TextureManager textureManager = new TextureManager();

    /** Extra: creates the client and makes it the current instance. Level and player may be null. */
    public Minecraft(ClientLevel level, LocalPlayer player) {
        this.f_91073_ = level;
        this.f_91074_ = player;
        instance = this;
    }

    public static Minecraft m_91087_() {
        return instance;
    }

    public RenderBuffers m_91269_() {
        return renderBuffers;
    }

    public EntityRenderDispatcher m_91290_() {
        return entityRenderDispatcher;
    }

    public TextureManager m_91097_() {
        return textureManager;
    }
}
