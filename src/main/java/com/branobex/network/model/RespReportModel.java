package com.branobex.network.model;

/**
 * Response of a report; only the header is read.
 */
public class RespReportModel extends RespBaseModel {
}
