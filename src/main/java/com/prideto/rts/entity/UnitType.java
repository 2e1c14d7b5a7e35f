/*
 * Maps each unit kind to the class that builds it and to that class's static asset loader. Callers
 * use create to get an object of a kind and loadAssets to load its images or textures. Both calls
 * go through each constant's own overrides. One static flag, shared by all kinds, decides whether
 * loading still happens.
 */
package com.prideto.rts.entity;

import com.prideto.rts.unit.vehicle.HeavyTank;
import com.prideto.rts.unit.vehicle.HoverTank;
import com.prideto.rts.unit.vehicle.Hovercraft;
import com.prideto.rts.vehicles.air.Dropship;
import com.prideto.rts.vehicles.air.Gunship;
import com.prideto.rts.vehicles.air.Helicopter;
import com.prideto.rts.vehicles.air.Submarine;

/**
 * The hand-written kinds of unit. Each builds its class and loads its class's images; once every
 * kind has loaded, finishLoading marks the images loaded so later games reuse them.
 */
public enum UnitType implements ObjectKind {
    hovercraft {
        @Override
        public GameObject create(final boolean prototype) {
            return new Hovercraft(prototype);
        }

        @Override
        void load() {
            Hovercraft.loadImages();
        }
    },
    hoverTank {
        @Override
        public GameObject create(final boolean prototype) {
            return new HoverTank(prototype);
        }

        @Override
        void load() {
            HoverTank.loadImages();
        }
    },
    heavyTank {
        @Override
        public GameObject create(final boolean prototype) {
            return new HeavyTank(prototype);
        }

        @Override
        void load() {
            HeavyTank.loadImages();
        }
    },
    dropship {
        @Override
        public GameObject create(final boolean prototype) {
            return new Dropship(prototype);
        }

        @Override
        void load() {
            Dropship.loadTextures();
        }
    },
    gunShip {
        @Override
        public GameObject create(final boolean prototype) {
            return new Gunship(prototype);
        }

        @Override
        void load() {
            Gunship.loadTextures();
        }
    },
    helicopter {
        @Override
        public GameObject create(final boolean prototype) {
            return new Helicopter(prototype);
        }

        @Override
        void load() {
            Helicopter.loadTextures();
        }
    },
    submarine {
        @Override
        public GameObject create(final boolean prototype) {
            return new Submarine(prototype);
        }

        @Override
        void load() {
            Submarine.loadTextures();
        }
    };

    /**
     * Shared by every kind rather than held per constant. Once finishLoading sets it, loadAssets
     * on any kind does nothing, and no code here clears it again.
     */
    static boolean loaded;

    /**
     * Builds a new object of this kind's class and passes prototype straight to that class's
     * constructor.
     */
    public abstract GameObject create(boolean prototype);

    /**
     * Each kind's hook into its class's static loader. Callers go through loadAssets so the shared
     * flag is checked first.
     */
    abstract void load();

    public void loadAssets() {
        // Checked on every call, so each kind asked for before finishLoading loads its own assets,
        // and every call after it is a no-op.
        if (!UnitType.loaded) {
            this.load();
        }
    }

    public static void finishLoading() {
        UnitType.loaded = true;
    }
}
