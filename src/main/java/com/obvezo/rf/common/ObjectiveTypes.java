package com.obvezo.rf.common;

/**
 * The objective types an RF model can use
 *
 */
public enum ObjectiveTypes {
    /**
     *  default objective type for RF model
     */
    DEFAULT, // default objective type for RF model

    /**
     * linear objective type, used for continuous label values
     */
    LINEAR,

    /**
     *  flag objective type, for binary targets
     */
    FLAG,

    /**
     *  multi objective type, which is for multi-class target
     */
    MULTI,


}
