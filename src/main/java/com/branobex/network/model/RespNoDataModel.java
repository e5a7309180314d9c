package com.branobex.network.model;

/**
 * Response that carries only the header.
 */
public class RespNoDataModel extends RespBaseModel {
}
