/*
 * Liveness actions, each with a fixed integer code that get() returns.
 */
package org.zenrorel.livenessdetection.constant;

public enum ActionType {

    TYPE_NONE(0),
    TYPE_MOUTHOPEN(1),
    TYPE_NOD(2),
    TYPE_HEADSHAKE(3),
    TYPE_BLINK(4);

    private int type;

    ActionType(int type){
        this.type = type;
    }

    public int get(){
        return type;
    }

}
