/*
 * Serializable base that the entity classes extend, with serialVersionUID fixed at 1.
 */
package com.belmeza.blademap.entity;

import java.io.Serializable;

public abstract class BaseEntity implements Serializable {
    private static final long serialVersionUID = 1L;
}
