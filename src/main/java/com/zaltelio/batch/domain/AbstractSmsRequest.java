/*
 * Empty base type, extended by PostmanSmsRequest, giving SMS request classes a shared supertype.
 */
package com.zaltelio.batch.domain;

public class AbstractSmsRequest {

}
