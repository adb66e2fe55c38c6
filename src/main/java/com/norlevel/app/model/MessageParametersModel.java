package com.norlevel.app.model;

/**
 * Parameters of the message page, kept in PrefManager.MessageParams.
 */
public class MessageParametersModel {
}
