/*
 * Serializable base that adds two public int codes to each model.
 */
package com.alvirex.miotclock.adv.base;

import java.io.Serializable;

public class BaseModel implements Serializable {

    private static final long serialVersionUID = 1L;


    public int pairCode;

    public int eventCode;

}
