package com.velreren.security.fingerprint.entity;

/**
 * DFP Abstract Entity Class
 */

public abstract class DFPAbstractEntity {
}
