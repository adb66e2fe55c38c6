/*
 * Carries one group's id, title and its pending and uploaded record counts.
 */
package com.norlevel.app.Shared.Model;

import com.norlevel.app.baseclasses.IEntity;

public class UploadGroupedModel implements IEntity
{
    public String groupId;

    public String title;

    public int noneUpload;

    public int Uploaded;

    public int mapId;
}
