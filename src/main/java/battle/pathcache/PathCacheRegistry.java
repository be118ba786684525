/*
 * Holds the active PathCache objects keyed by role code as a string, pending requests waiting for
 * sprites to appear, and one AutoCloseList shared by all of them. addPath creates a cache unless
 * one is already keyed under the sprite's role code. activatePending turns a pending request into
 * a path once its sprite is in the scene's players table. removeEntries purges everything tied to
 * a departing role code. Any purge touching an auto-close entry closes all registered screens, not
 * just its own.
 */
package battle.pathcache;

import java.util.Enumeration;
import java.util.Hashtable;

import game.battle2.RoleSprite;
import game.battle2.SceneController;
import battle2.MapView;

import game.ScreenManager;

public class PathCacheRegistry {
    public Hashtable entries = new Hashtable();
    public Hashtable pending = new Hashtable();
    public AutoCloseList closer = new AutoCloseList();

    public void addPath(MapView mapView, RoleSprite roleSprite, RoleSprite destinationSprite, SceneController sceneController, boolean autoClose, int effectId) {
        // Duplicate requests for a role code already in entries are ignored, so an existing route
        // is never replaced here.
        if (!this.entries.containsKey(String.valueOf(roleSprite.roleCode))) {
            PathCache pathCache = new PathCache(mapView, roleSprite, destinationSprite, sceneController, autoClose, this, effectId, this.closer);
            // A path built with no grid has arrived already, so it is not kept.
            if (pathCache.grid != null) {
                this.entries.put(String.valueOf(roleSprite.getKey()), pathCache);
            }
        }
    }

    /**
     * Does nothing until the role code is in both pending and the scene's players table, so it can
     * be called repeatedly while the request stays pending.
     */
    public void activatePending(int roleCode, MapView mapView, SceneController sceneController) {
        if (this.pending.containsKey(String.valueOf(roleCode))) {
            if (sceneController == null) {
                throw null;
            }
            if (SceneController.playersById.containsKey(String.valueOf(roleCode))) {
                PendingEntry pendingEntry = (PendingEntry)this.pending.get(String.valueOf(roleCode));
                RoleSprite sprite = sceneController.getPlayer(String.valueOf(roleCode));
                RoleSprite targetSprite = sceneController.getPlayer(String.valueOf(pendingEntry.targetId));
                // If either sprite cannot be fetched, the request is dropped and all auto-close
                // screens are closed, whether or not this request used auto-close.
                if (sprite == null || targetSprite == null) {
                    this.pending.remove(String.valueOf(roleCode));
                    this.closer.autocloseAll();
                    return;
                }
                this.addPath(mapView, sprite, targetSprite, sceneController, pendingEntry.autoClose, pendingEntry.tag);
                this.pending.remove(String.valueOf(roleCode));
            }
        }
    }

    /**
     * Works in four passes: the role's own cache, caches whose destination is the role, the role's
     * own pending request, and pending requests that target it.
     */
    public void removeEntries(int roleCode) {
        if (this.entries.containsKey(String.valueOf(roleCode))) {
            PathCache pathCache = (PathCache)this.entries.get(String.valueOf(roleCode));
            this.entries.remove(String.valueOf(roleCode));
            if (pathCache.autoCloseEnabled) {
                this.closer.autocloseAll();
            }
        }
        Enumeration enumeration = this.entries.elements();
        while (enumeration.hasMoreElements()) {
            PathCache pathCache = (PathCache)enumeration.nextElement();
            // A null destination or target is treated as role code -1 in these comparisons.
            int destCode = pathCache.destination != null ? pathCache.destination.roleCode : -1;
            if (destCode != roleCode) continue;
            this.entries.remove(String.valueOf(pathCache.target != null ? pathCache.target.roleCode : -1));
            if (!pathCache.autoCloseEnabled) continue;
            this.closer.autocloseAll();
        }
        if (this.pending.containsKey(String.valueOf(roleCode))) {
            PendingEntry pendingEntry = (PendingEntry)this.pending.get(String.valueOf(roleCode));
            this.pending.remove(String.valueOf(roleCode));
            if (pendingEntry.autoClose) {
                this.closer.autocloseAll();
            }
        }
        // pending.keys() is taken after the role's own request was removed, so this scan sees only
        // requests from other roles.
        enumeration = this.pending.keys();
        while (enumeration.hasMoreElements()) {
            String pendingKey = (String)enumeration.nextElement();
            PendingEntry pendingEntry = (PendingEntry)this.pending.get(pendingKey);
            int targetId = pendingEntry.targetId;
            if (targetId != roleCode) continue;
            this.pending.remove(pendingKey);
            if (!pendingEntry.autoClose) continue;
            this.closer.autocloseAll();
        }
    }

    public class PendingEntry {
        public int tag;
        public int targetId;
        public boolean autoClose;

        /**
         * roleCode is not stored; with autoClose the constructor pushes a placeholder screen into
         * the shared close list, so creating an entry has a visible side effect.
         */
        public PendingEntry(int roleCode, int targetId, int flags, boolean autoClose) {
            this.tag = flags;
            this.targetId = targetId;
            this.autoClose = autoClose;
            if (autoClose) {
                AutoCloseList autoCloseList = PathCacheRegistry.this.closer;
                ScreenManager.pushScreen(new AutoCloseEntry(autoCloseList.items));
            }
        }
    }
}
