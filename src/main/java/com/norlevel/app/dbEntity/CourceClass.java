/*
 * Plain value holder of a mapId and a title, with no ORMLite column annotations.
 */
package com.norlevel.app.dbEntity;

import com.norlevel.app.baseclasses.IEntity;

public class CourceClass implements IEntity {
    public int mapId;
    public String title;
}
