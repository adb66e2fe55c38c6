package com.norlevel.app.baseclasses;

/**
 * Marker interface for entities.
 */

public interface IEntity {
}
