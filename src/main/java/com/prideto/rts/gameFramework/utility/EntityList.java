package com.prideto.rts.gameFramework.utility;

import com.prideto.rts.entity.GameObject;

import java.util.ArrayList;

/**
 * A list of game objects; remove tells whether the object was in it.
 */
public strictfp class EntityList extends ArrayList<GameObject> {
}
