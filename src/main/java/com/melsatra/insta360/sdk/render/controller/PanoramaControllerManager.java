/*
 * Keeps a renderer's controllers in a name-keyed map, ties each one to the renderer, destroys each
 * one when it leaves, and fans update calls out to them. Adding, removing, lookup, dispatch and
 * teardown all lock the manager, so a controller cannot be swapped while an update walks the map.
 */
package com.melsatra.insta360.sdk.render.controller;

import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The controllers of a renderer, by name; touch events and frames reach each enabled controller in
 * the order they were added. Disabling the manager pauses them all.
 */
public class PanoramaControllerManager {
    /**
     * Insertion order is dispatch order; re-adding under an existing name keeps that name's old
     * position.
     */
    private final Map<String, PanoramaController> controllers = new LinkedHashMap<>();
    private final Insta360PanoRenderer renderer;
    private boolean enabled = true;

    public PanoramaControllerManager(Insta360PanoRenderer renderer) {
        this.renderer = renderer;
    }

    public synchronized void addController(String name, PanoramaController controller) {
        PanoramaController old = controllers.put(name, controller);
        // A controller replaced under its name is destroyed, but the same instance added again is
        // not, because it stays in the map.
        if (old != null && old != controller) {
            old.destroy();
        }
        // Set on every add, including a re-add, so the controller always points at this manager's
        // renderer.
        controller.setRenderer(renderer);
    }

    public synchronized PanoramaController removeController(String name) {
        PanoramaController controller = controllers.remove(name);
        if (controller != null) {
            controller.destroy();
        }
        return controller;
    }

    public synchronized PanoramaController getController(String name) {
        return controllers.get(name);
    }

    /**
     * onUpdate checks this on entry, so disabling skips every controller without touching their
     * own flags.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public synchronized void onUpdate(int action, Object... objects) {
        if (!enabled) {
            return;
        }
        for (PanoramaController controller : controllers.values()) {
            if (controller.isEnabled() && controller.shouldUpdate(action)) {
                controller.onUpdate(action, objects);
            }
        }
    }

    /**
     * Destroys each controller and then empties the map; controllers can be added again
     * afterwards.
     */
    public synchronized void destroy() {
        for (PanoramaController controller : controllers.values()) {
            controller.destroy();
        }
        controllers.clear();
    }
}
