package com.ralnoro.ets.creditrisk.exception;

/**
 * What kind of failure a {@link CRMBException} reports.
 */
public enum CRMBExceptionCode {
	DBException, USER_EXCEPTION, SASCONNECTION_EXCEPTION, PLATFORM_EXCEPTION, REPORTPATH_EXCEPTION
}
