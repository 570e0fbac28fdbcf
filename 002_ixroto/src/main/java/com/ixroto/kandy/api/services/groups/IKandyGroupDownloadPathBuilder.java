package com.ixroto.kandy.api.services.groups;

/**
 * Decides where the downloaded group images are stored; set through
 * KandyGroupSettings.setDownloadMediaPath.
 */
public interface IKandyGroupDownloadPathBuilder {
}
