/*
 * Owns the one texture a renderer samples and links it to the media player behind a
 * `PlayerDelegate`. `initTexture` chooses the texture kind from the source type. Video and
 * live-stream textures pass their `Surface` or `GlTarget` to the player through callbacks.
 * `updateStreamingTexture` advances streaming textures. `reloadTexture` swaps in a new texture and
 * rebuilds the player. `release` resets the texture and destroys the player. `setDataSource`
 * routes a URL to the player's matching overload by its prefix.
 */
package com.melsatra.insta360.sdk.render.renderer;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.Surface;

import com.melsatra.arplayer.GlTarget;
import com.melsatra.insta360.arutils.exception.SourceException;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.ImageSource;
import com.melsatra.insta360.arutils.source.TextureSource;
import com.melsatra.insta360.arutils.utils.Insta360Log;
import com.melsatra.insta360.sdk.render.player.PlayerDelegate;

import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.materials.textures.TextureManager;
import org.rajawali3d.materials.textures.e;
import org.rajawali3d.materials.textures.g;
import org.rajawali3d.materials.textures.j;
import org.rajawali3d.materials.textures.k;

public class TextureHolder {
    /**
     * Replaced by `initTexture` or `setTexture`; `reloadTexture` needs it to be non-null because
     * it calls `shouldRecycle` on the old value.
     */
    private ATexture texture;
    private Context context;
    /**
     * Passed as the first argument to every texture built here, and selects the `TextureManager`
     * instance in `release`.
     */
    private String rendererId;
    private PlayerDelegate playerDelegate;
    private SurfaceTexture.OnFrameAvailableListener frameAvailableListener;
    private GlTarget.OnFrameRenderCallback frameRenderCallback;
    /**
     * Lets `g` textures update while the player is not playing; `release` and `reloadTexture`
     * clear it.
     */
    private boolean forceUpdateTexture;

    public TextureHolder(String rendererId, Context context, PlayerDelegate playerDelegate,
                         SurfaceTexture.OnFrameAvailableListener frameAvailableListener, GlTarget.OnFrameRenderCallback frameRenderCallback) {
        this.context = context;
        this.rendererId = rendererId;
        this.playerDelegate = playerDelegate;
        this.frameAvailableListener = frameAvailableListener;
        this.frameRenderCallback = frameRenderCallback;
    }

    /**
     * Expects a non-null `playerDelegate`. Afterwards it is null, so `updateStreamingTexture` does
     * nothing because of its null checks.
     */
    public void release() {
        forceUpdateTexture = false;
        if (texture != null) {
            // The texture is reset through the manager, but the field still refers to it.
            TextureManager.getInstance(rendererId).taskReset(texture);
        }
        if (playerDelegate.getPlayer() != null) {
            playerDelegate.getPlayer().destroy();
        }
        context = null;
        frameAvailableListener = null;
        playerDelegate = null;
    }

    public void setDataSource(String url) throws Throwable {
        if (url.startsWith("Assets://")) {
            AssetFileDescriptor assetFileDescriptor = context.getAssets().openFd(url.replace("Assets://", ""));
            if (assetFileDescriptor != null) {
                if (playerDelegate.getPlayer() != null) {
                    playerDelegate.getPlayer().setDataSource(assetFileDescriptor.getFileDescriptor(),
                            assetFileDescriptor.getStartOffset(),
                            assetFileDescriptor.getLength());
                }
                // The descriptor is opened and closed even when there is no player to receive it.
                assetFileDescriptor.close();
            }
        } else if (url.startsWith("Resources://")) {
            AssetFileDescriptor assetFileDescriptor = context.getResources().openRawResourceFd(Integer.parseInt(url.replace("Resources://", "")));
            if (assetFileDescriptor != null) {
                if (playerDelegate.getPlayer() != null) {
                    playerDelegate.getPlayer().setDataSource(assetFileDescriptor.getFileDescriptor(),
                            assetFileDescriptor.getStartOffset(),
                            assetFileDescriptor.getLength());
                }
                assetFileDescriptor.close();
            }
        } else if (url.toLowerCase().startsWith("file://")) {
            if (playerDelegate.getPlayer() != null) {
                playerDelegate.getPlayer().setDataSource(context, Uri.parse(url));
            }
        } else {
            if (playerDelegate.getPlayer() != null) {
                playerDelegate.getPlayer().setDataSource(url);
            }
        }
    }

    public void setForceUpdateTexture(boolean forceUpdateTexture) {
        this.forceUpdateTexture = forceUpdateTexture;
    }

    public PlayerDelegate getPlayerDelegate() {
        return playerDelegate;
    }


    /**
     * Order matters: the old texture is reset, the player is rebuilt according to the old
     * texture's type, and the new texture is built. The `finally` block then marks the old texture
     * recyclable and removes it from the manager, even when `initTexture` throws.
     */
    public void reloadTexture(Insta360PanoRenderer renderer, ISource source) throws SourceException {
        forceUpdateTexture = false;
        ATexture oldTexture = texture;
        TextureManager.getInstance(renderer.getId()).taskReset(oldTexture);
        // `texture` still holds the old value here, so the player is rebuilt only if the previous
        // texture was `g` or `e`.
        recreatePlayer();
        try {
            initTexture(renderer, source);
        } catch (SourceException e) {
            throw e;
        } finally {
            oldTexture.shouldRecycle(true);
            TextureManager.getInstance(renderer.getId()).removeTexture(oldTexture);
        }
    }

    /**
     * Destroys and re-initializes the player only for `g` and `e` textures; any other texture
     * leaves the player untouched.
     */
    protected void recreatePlayer() {
        if (texture instanceof g) {
            if (playerDelegate.getPlayer() != null) {
                playerDelegate.getPlayer().destroy();
                playerDelegate.getPlayer().initPlayer();
            }
        } else if (texture instanceof e) {
            if (playerDelegate.getPlayer() != null) {
                playerDelegate.getPlayer().destroy();
                playerDelegate.getPlayer().initPlayer();
            }
        }
    }

    public void setTexture(ATexture texture) {
        this.texture = texture;
    }

    /**
     * A null source leaves `texture` unchanged. For VIDEO and LIVE_STREAM, the code picks `e` when
     * a player exists and reports `useGLTarget()`, and `g` otherwise. For TEXTURE, it picks `j`
     * for OES sources and `k`, sized from the source, for the rest. Names embed the renderer id,
     * so id `r1` gives `image_r1`.
     */
    public void initTexture(Insta360PanoRenderer renderer, ISource source) throws SourceException {
        if (source == null) {
            return;
        }
        switch (source.getType()) {
            case BITMAP:
                Bitmap bitmap = (Bitmap) source.getData();
                texture = new Texture(rendererId, "image_" + renderer.getId(), bitmap);
                break;
            case IMAGE:
                ImageSource imageSource = (ImageSource) source;
                bitmap = imageSource.getBitmapByUrl(context);
                texture = new Texture(rendererId, "image_" + renderer.getId(), bitmap);
                break;
            case LIVE_STREAM:
            case VIDEO:
                if (playerDelegate.getPlayer() != null && playerDelegate.getPlayer().useGLTarget()) {
                    texture = createGLTargetTexture(renderer.getId());
                } else {
                    texture = createMovieTexture(renderer.getId());
                }
                break;
            case TEXTURE:
                TextureSource textureSource = (TextureSource) source;
                if (textureSource.isOESTexture()) {
                    texture = new j(rendererId, "stream_" + renderer.getId());
                } else {
                    texture = new k(rendererId, "image_" + renderer.getId(), textureSource.getWidth(), textureSource.getHeight());
                }
                break;
            // Any other type is logged and rejected with `ERROR_UNKNOW_TYPE`, and no texture is
            // assigned.
            default:
                Insta360Log.e("xym", "unknown type : " + source.getData().toString());
                throw new SourceException(SourceException.ERROR_UNKNOW_TYPE, source);
        }
        // Mipmapping is turned off for every texture built above.
        if (texture != null) {
            texture.setMipmap(false);
        }
    }


    /**
     * Builds a standalone texture that is not stored in `texture`. A failed load passes a null
     * bitmap to `Texture` instead of throwing. The name is `image_`, then the current millis, then
     * `rendererId`, so two calls in the same millisecond get equal names.
     */
    public ATexture loadImageTexture(String source) {
        ATexture texture = null;
        Bitmap bitmap;
        ImageSource imageSource = new ImageSource(source);
        try {
            bitmap = imageSource.getBitmapByUrl(context);
        } catch (SourceException e) {
            bitmap = null;
        }
        texture = new Texture(rendererId, "image_" + System.currentTimeMillis() + rendererId, bitmap);
        if (texture != null) {
            texture.setMipmap(false);
        }
        return texture;
    }

    /**
     * A `g` texture updates only when forced or while the player is playing. An `e` texture
     * receives the given params unchanged. Any other texture is ignored.
     */
    public void updateStreamingTexture(Object... params) {
        if (texture instanceof g) {
            if (playerDelegate != null && (forceUpdateTexture || playerDelegate.isPlaying())) {
                ((g) texture).b();
            }
        } else if (texture instanceof e) {
            if (playerDelegate != null) {
                ((e) texture).a(params);
            }
        }
    }

    public ATexture getTexture() {
        return texture;
    }

    /**
     * The callbacks read `playerDelegate` when they fire and forward surface creation and release
     * to the player. The millis suffix gives each reload a distinct name.
     */
    private ATexture createMovieTexture(String id) {
        ATexture movieTexture = new g(rendererId, "movie_" + id + "_" + System.currentTimeMillis(), new g.a() {
            @Override
            public void a(final Surface surface) {
                if (playerDelegate.getPlayer() != null) {
                    playerDelegate.getPlayer().onCreateSurface(surface);
                }
            }

            @Override
            public void b(final Surface surface) {
                if (playerDelegate.getPlayer() != null) {
                    playerDelegate.getPlayer().onReleaseSurface(surface);
                }
            }
        }, frameAvailableListener);
        return movieTexture;
    }

    /**
     * Same pattern as `createMovieTexture`, but the player receives a `GlTarget` instead of a
     * `Surface`, and `frameRenderCallback` is passed in place of the frame-available listener.
     */
    private ATexture createGLTargetTexture(String id) {
        ATexture movieTexture = new e(rendererId, "movie_" + id + "_" + System.currentTimeMillis(), new e.a() {
            @Override
            public void a(final GlTarget target) {
                if (playerDelegate.getPlayer() != null) {
                    playerDelegate.getPlayer().onCreateGLTarget(target);
                }
            }

            @Override
            public void b(final GlTarget target) {
                if (playerDelegate.getPlayer() != null) {
                    playerDelegate.getPlayer().onReleaseGLTarget(target);
                }
            }
        }, frameRenderCallback);
        return movieTexture;
    }
}
