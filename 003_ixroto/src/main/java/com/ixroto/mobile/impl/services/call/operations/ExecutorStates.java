/*
 * A plain enum with no data. The declared order sets each value's ordinal, so reordering the
 * entries changes the ordinals.
 */
package com.ixroto.mobile.impl.services.call.operations;

/**
 * How far OperationExecutor has got with its active operation; IDLE when there is none.
 */
public enum ExecutorStates
{
    IDLE,
    CREATING_OFFER,
    SETTING_REMOTE_OFFER,
    SETTING_ANSWER,
    SENDING_REST,
    WAITING_RESPOND_CALL_UPDATE,
    PROCESSING_ROLLBACK,
    EXECUTING_OPERATION
}
