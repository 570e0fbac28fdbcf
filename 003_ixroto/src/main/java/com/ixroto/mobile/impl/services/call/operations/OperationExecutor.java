/*
 * Runs call operations one at a time. The front of the queue is the active operation, and with
 * MAX_NUMBER_OF_OPERATION at 1, an operation arriving while the executor is busy is queued,
 * rejected or dropped according to its type. Each operation is validated, executed and then sent
 * to the server. Answer-waiting operations then wait, on a timer of waitingTimeoutValue seconds,
 * for setRemoteAnswer. Operations finish through finishOperationWithError, which cancels the
 * operation, stops the timer, may roll back WebRTC, fires callbacks and removes the operation so
 * the next one starts; executerState, answerWaitingOperation and the timer are shared by all these
 * callbacks.
 */
package com.ixroto.mobile.impl.services.call.operations;

import android.os.Handler;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.webrtc.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.CallServiceThreadDispatcher;
import com.ixroto.mobile.impl.services.call.CallState;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class OperationExecutor
{
    private ExecutorStates executerState;
    /**
     * Index 0 is the active operation; later entries wait until clearActiveOperation removes it
     * and starts the next.
     */
    private ArrayList<Operation> operationExecutorQueue;
    private Timer timer;
    /**
     * The operation that setRemoteAnswer applies the answer to; set when the wait starts and
     * cleared by stopTimer.
     */
    private Operation answerWaitingOperation;
    protected CallServiceThreadDispatcher threadDispatcher = CallServiceThreadDispatcher.getInstance();
    private static final String TAG = "OperationExecutor";

    /**
     * With a limit of 1, a non-IDLE executor counts as full as soon as it has one queued
     * operation.
     */
    private int MAX_NUMBER_OF_OPERATION = 1;


    public OperationExecutor()
    {
        executerState = ExecutorStates.IDLE;
        operationExecutorQueue = new ArrayList<Operation>();
        LogManager.log(Constants.LogLevel.TRACE, TAG, "operationExecutor initialized. OperationExecutor state is changed to " + executerState);
    }

    public void addOperationToQueue(Operation theOperation)
    {
        LogManager.log(Constants.LogLevel.TRACE, TAG, "addOperationToQueue called with operation :" + theOperation.operationDescription + ", and executor state is :" + executerState);
        // End and dispose operations take priority. An invalid one is only appended and checked
        // again when it reaches the front. A valid one cancels and drops every queued operation,
        // stops the timer and resets the executor to IDLE, so it runs next.
        if (theOperation instanceof EndCallOperation || theOperation instanceof DisposeCallOperation)
        {
            if (!theOperation.isValidOperation())
            {
                addOperation(theOperation);
                return;
            }

            for (Operation operation : operationExecutorQueue)
            {
                // Setting cancelled makes callbacks of operations already in flight return early
                // instead of changing executor state.
                operation.cancelled = true;
                LogManager.log(Constants.LogLevel.TRACE, TAG, "Operation cancelled: " + operation.operationDescription);
            }
            operationExecutorQueue.clear();
            stopTimer();
            LogManager.log(Constants.LogLevel.TRACE, TAG, "Operation executor queue cleared. All operations removed.");
            executerState = ExecutorStates.IDLE;
        }

        Operation activeOperation = operationExecutorQueue.size() > 0 ? operationExecutorQueue.get(0) : null;
        // A remote offer arriving while a local offer waits: if the answer is already being set,
        // the remote offer just queues behind it; otherwise the local offer is finished with 491
        // without rollback and the remote offer carries on below.
        if (activeOperation != null && activeOperation instanceof AnswerWaitingOperation && theOperation instanceof RemoteOfferOperation)
        {
            if (executerState == ExecutorStates.SETTING_ANSWER)
            {
                addOperation(theOperation);
                return;
            }
            else
            {
                LogManager.log(Constants.LogLevel.INFO, TAG, "Local offer cancelled");
                MobileError error = new MobileError(491, "Request is pending, so it is cancelled.");
                // The fail callback is called here only while the offer is still being created;
                // finishing without rollback does not call it.
                if (executerState == ExecutorStates.CREATING_OFFER)
                {
                    activeOperation.callFailOperationCallBack(error);
                }
                finishOperationWithError(activeOperation, error, false);
                answerWaitingOperation = null;
            }
        }

        // Executor is busy: depending on its type, the new operation is queued, rejected or dropped
        if (executerState != ExecutorStates.IDLE && (operationExecutorQueue.size() >= MAX_NUMBER_OF_OPERATION))
        {
            MobileError error;
            // Slow-start remote offers are always queued behind the active operation.
            if (theOperation instanceof SlowStartRemoteOfferOperation)
            {
                addOperation(theOperation);
            }
            else if (theOperation instanceof AnswerWaitingOperation)
            {
                // A second answer-waiting operation is not queued: it fails at once with code 10,
                // or 491 if the active operation is a remote offer.
                error = new MobileError(10, "Another operation is in progress.");
                if (activeOperation instanceof RemoteOfferOperation)
                {
                    error = new MobileError(491, "Another remote offer operation is in progress.");
                }
                theOperation.callFailOperationCallBack(error);
                LogManager.log(Constants.LogLevel.ERROR, TAG, theOperation.operationDescription + " failed , Another operation is in progress.");

            }
            else if (theOperation instanceof RemoteOfferOperation)
            {
                RemoteOfferOperation remoteOffer = (RemoteOfferOperation) theOperation;
                if (activeOperation != null && activeOperation instanceof RemoteOfferOperation)
                {
                    // A pre-accept followed by an accept is queued. A repeat of the active remote
                    // offer, matched by notificationID, is ignored. Any other remote offer is
                    // rejected to the server.
                    if (activeOperation instanceof ICallPreAcceptOperation && theOperation instanceof ICallAcceptOperation)
                    {
                        addOperation(theOperation);
                        return;
                    }
                    String notificationId = ((RemoteOfferOperation) activeOperation).notificationID;
                    if (notificationId.equals(((RemoteOfferOperation) theOperation).notificationID))
                    {
                        return;
                    }
                }
                remoteOffer.sendRejectRequestToServer();
            }
            else if (theOperation instanceof AnswerOperation)
            {
                // An answer is queued only behind a session-progress operation; in any other case
                // it is dropped without a callback.
                if (activeOperation instanceof SessionProgressOperation)
                {
                    addOperation(theOperation);
                }
            }
            // Any operation type not handled above is dropped here without a callback.
            return;
        }

        // When the executor is idle or the queue is empty, the operation is appended and the front
        // of the queue is executed.
        addOperation(theOperation);
        executeNextOperation();
    }


    private void addOperation(Operation theOperation)
    {
        operationExecutorQueue.add(theOperation);
        String activeOperationDescription = operationExecutorQueue.size() > 0 ? operationExecutorQueue.get(0).operationDescription : "There is no active operation";
        LogManager.log(Constants.LogLevel.TRACE, TAG, "Operation added to queue: " + theOperation.operationDescription + ". Active operation in the queue: " + activeOperationDescription);
    }


    private void executeNextOperation()
    {
        if (operationExecutorQueue.size() == 0)
        {
            return;
        }
        Operation operation = operationExecutorQueue.get(0);
        executeOperation(operation);
    }

    private void executeOperation(final Operation theOperation)
    {
        LogManager.log(Constants.LogLevel.INFO, "OperationExecutor", theOperation.operationDescription + " is being executed.");

        // Validity is checked when the operation reaches the front, not when it is queued, so
        // state left by earlier operations counts.
        if (!theOperation.isValidOperation())
        {
            notValidOperation(theOperation);
            return;
        }

        // Local offers enter CREATING_OFFER; other operations enter EXECUTING_OPERATION by
        // default.
        executerState = theOperation.initialExecutorState;

        final Operation operation = theOperation;
        theOperation.executeWithHandler(new OperationInterface()
        {
            @Override
            public void onFinish()
            {
                // cancelled is set once the operation has been finished or pre-empted, so late
                // callbacks do nothing.
                if (operation.cancelled)
                {
                    return;
                }
                executerState = ExecutorStates.SENDING_REST;
                operation.sendRestToServer(new OperationInterface()
                {
                    @Override
                    public void onFinish()
                    {
                        if (operation.cancelled)
                        {
                            return;
                        }
                        if (operation instanceof AnswerWaitingOperation)
                        {
                            // If setRemoteAnswer arrived before this REST response, it has already
                            // taken the operation and moved the state past SENDING_REST, so no
                            // wait is started.
                            if (ExecutorStates.SENDING_REST.equals(executerState) && answerWaitingOperation == null)
                            {
                                LogManager.log(Constants.LogLevel.TRACE, TAG, "REST response came for local offer operation. Will wait for answer.");
                                startWaitingRespondCallUpdate(operation);
                            }
                            else
                            {
                                LogManager.log(Constants.LogLevel.INFO, TAG, "REST response came after RespondCallUpdate. RespondCallUpdate is already processed, no need to wait for answer.");
                            }
                        }
                        else
                        {
                            // Operations that do not wait for an answer finish successfully as
                            // soon as the REST request succeeds; a null error means success.
                            finishOperationWithError(operation, null, true);
                        }
                    }

                    @Override
                    public void onFail(MobileError error)
                    {
                        // With retryAfter 0 the failure is reported. With a positive value it is
                        // not, and finishing without rollback requeues the operation: for example,
                        // 2.5 requeues it after 2500 ms.
                        if (error.retryAfter == 0)
                        {
                            operation.callFailOperationCallBack(error);
                        }
                        finishOperationWithError(operation, error, false);
                    }
                });
            }

            @Override
            public void onFail(MobileError error)
            {
                if (operation.cancelled)
                {
                    return;
                }
                LogManager.log(Constants.LogLevel.ERROR, TAG, "Executing " + operation.operationDescription + " fail with error: " + error.getErrorMessage());
                // The executor finishes the operation with rollback first, then reports the
                // failure unless finishing it has already done so.
                finishOperationWithError(operation, error, true);
                // The rollback path reports 491 and 49 itself, so those two codes can reach the
                // fail callback twice here.
                if (!isReportedAtOnce(operation, error))
                {
                    operation.callFailOperationCallBack(error);
                }
            }
        });
    }

    /**
     * Requeues a failed operation after delay seconds through addOperationToQueue, so it competes
     * with whatever is queued at that time; 0 means no retry. The Runnable is posted to the Looper
     * of the calling thread, and cancelled is cleared because finishing had set it.
     */
    private void executeWithDelay(Operation theOperation, Double delay)
    {
        if (delay == 0)
        {
            return;
        }
        LogManager.log(Constants.LogLevel.INFO, TAG, theOperation.operationDescription + " failed, will be executed after " + delay + " sec");
        final Operation operation = theOperation;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                operation.cancelled = false;
                addOperationToQueue(operation);
            }
        }, (long) (delay * 1000));
    }


    /**
     * Receives the remote answer. If it comes while the REST request is still pending, the active
     * operation is taken as the waiting one; in any other state with no waiting operation, it is
     * ignored.
     */
    public void setRemoteAnswer(String remoteSDP)
    {
        if (answerWaitingOperation == null)
        {
            if (!ExecutorStates.SENDING_REST.equals(executerState))
            {
                LogManager.log(Constants.LogLevel.INFO, TAG, "RespondCallUpdate is received, but there was no operation waiting for an answer!");
                return;
            }
            else
            {
                LogManager.log(Constants.LogLevel.INFO, TAG, "RespondCallUpdate is received when waiting for REST response. Answer will be set for first operation in queue.");
                answerWaitingOperation = operationExecutorQueue.get(0);
            }
        }
        LogManager.log(Constants.LogLevel.TRACE, TAG, "RespondCallUpdate is received");
        final Operation op = answerWaitingOperation;
        // stopTimer also clears answerWaitingOperation, which is why op keeps the reference.
        // SETTING_ANSWER makes a colliding remote offer queue rather than cancel this operation.
        stopTimer();
        executerState = ExecutorStates.SETTING_ANSWER;
        ((AnswerWaitingOperation) op).setIncomingAnswer(remoteSDP, new WebRTCHandler()
        {
            @Override
            public void onSuccess(String sdp)
            {
                finishOperationWithError(op, null, true);
            }

            @Override
            public void onFail(MobileError error)
            {
                LogManager.log(Constants.LogLevel.ERROR, TAG, "setting incoming answer process can not be completed. Error: " + error.getErrorMessage());
                finishOperationWithError(op, error, true);
                // The executor reports the failure here unless finishing with rollback has already
                // done so.
                if (!isReportedAtOnce(op, error))
                {
                    op.callFailOperationCallBack(error);
                }
            }
        });

    }


    /**
     * Called after the REST request of an answer-waiting operation succeeds; the default 32
     * seconds gives a 32000 ms timer.
     */
    private void startWaitingRespondCallUpdate(Operation theOperation)
    {
        if (theOperation.cancelled)
        {
            return;
        }
        executerState = ExecutorStates.WAITING_RESPOND_CALL_UPDATE;
        LogManager.log(Constants.LogLevel.INFO, TAG, "Waiting for respondCallUpdate ");
        answerWaitingOperation = theOperation;

        timer = new Timer();
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                // The Timer fires on its own thread, so the timeout is handed to the call-service
                // thread dispatcher instead of running there.
                threadDispatcher.dispatchTask(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        waitingTimeOut();
                    }
                });
            }
        }, 1000 * theOperation.waitingTimeoutValue);
    }

    /**
     * Also forgets the waiting operation, so every finish ends the answer wait.
     */
    private void stopTimer()
    {
        if (timer != null)
        {
            timer.cancel();
        }
        timer = null;
        answerWaitingOperation = null;
    }


    private void waitingTimeOut()
    {
        // The timer fired after the wait had already been cleared.
        if (answerWaitingOperation == null)
        {
            stopTimer();
            return;
        }
        MobileError error = new MobileError(4008, "Operation did not get response.");
        // A timed-out transfer is reported as failed and its call is ended, without finishing the
        // operation here. Other operations finish with rollback and get the fail callback unless
        // that already reported them.
        if (answerWaitingOperation instanceof TransferOfferOperation)
        {
            answerWaitingOperation.callFailOperationCallBack(error);
            try
            {
                answerWaitingOperation.call.endCall();
            }
            catch (MobileException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            // finishing the operation stops the timer, which clears answerWaitingOperation
            Operation timedOutOperation = answerWaitingOperation;
            finishOperationWithError(timedOutOperation, error, true);
            if (!isReportedAtOnce(timedOutOperation, error))
            {
                timedOutOperation.callFailOperationCallBack(error);
            }
        }
    }

    /**
     * Finishes the operation that is waiting for an answer, with rollback. Success, codes 4015,
     * 491 and 49, transfers and joins get no extra fail callback here.
     */
    public void finishOperationWithError(MobileError error)
    {
        // Without a waiting operation nothing happens, so this affects only operations past their
        // REST request.
        if (answerWaitingOperation == null)
        {
            return;
        }
        // finishing the operation stops the timer, which clears answerWaitingOperation
        Operation waitingOperation = answerWaitingOperation;
        finishOperationWithError(waitingOperation, error, true);
        // 491 and 49 are excluded because the rollback path already retries or reports them.
        if (error == null || isReportedAtOnce(waitingOperation, error)
                || error.getErrorCode() == 491
                || error.getErrorCode() == 49)
        {
            return;
        }
        waitingOperation.callFailOperationCallBack(error);
    }

    /**
     * Code 4015, transfers and joins skip WebRTC rollback, so finishing them with rollback reports
     * the failure at once.
     */
    private static boolean isReportedAtOnce(Operation theOperation, MobileError error)
    {
        return error.getErrorCode() == 4015
                || theOperation instanceof TransferOfferOperation
                || theOperation instanceof JoinCallOperation;
    }

    /**
     * The single exit for operations, where a null error means success. It marks the operation
     * cancelled and stops the timer. It then reports success, reports the failure at once, rolls
     * back, or schedules a retry without rollback. Each path advances the queue through
     * clearActiveOperation, except a failed rollback, which queues an EndCallOperation instead.
     */
    private void finishOperationWithError(final Operation theOperation, final MobileError error, boolean rollbackNeeded)
    {
        theOperation.cancelled = true;
        stopTimer();

        if (error == null)
        {
            LogManager.log(Constants.LogLevel.INFO, TAG, theOperation.operationDescription + " finished successfully");
            // The queue advances, and the next operation may start, before the success callback
            // runs.
            clearActiveOperation(theOperation);
            theOperation.callSuccessOperationCallBack();
        }
        else
        {
            if (rollbackNeeded)
            {
                LogManager.log(Constants.LogLevel.INFO, TAG, theOperation.operationDescription + " failed, rolling back");
                if (isReportedAtOnce(theOperation, error))
                {
                    clearActiveOperation(theOperation);
                    theOperation.callFailOperationCallBack(error);
                }
                else
                {
                    startWebRTCRollbackProcess(theOperation, new OperationInterface()
                    {
                        @Override
                        public void onFinish()
                        {
                            // After rollback, 491 and 49 are retried after retryAfter seconds or
                            // reported when it is 0. Other errors get no callback here, so callers
                            // report them themselves.
                            if (error.getErrorCode() == 491 || error.getErrorCode() == 49)
                            {
                                if (error.retryAfter > 0)
                                {
                                    executeWithDelay(theOperation, error.retryAfter);
                                }
                                else
                                {
                                    theOperation.callFailOperationCallBack(error);
                                }
                            }
                            clearActiveOperation(theOperation);
                        }

                        @Override
                        public void onFail(MobileError error)
                        {
                            // A failed rollback ends the call; when valid, the end operation
                            // pre-empts the whole queue.
                            CallState state = new CallState(CallState.Type.ENDED, "Rollback failed on " + theOperation.operationDescription, 9906);
                            EndCallOperation endOperation = new EndCallOperation(theOperation.call, state, false);
                            addOperationToQueue(endOperation);
                        }
                    });
                }
            }
            else
            {
                LogManager.log(Constants.LogLevel.INFO, TAG, theOperation.operationDescription + " failed, no need to rollback");
                // Without rollback, the operation is requeued if retryAfter is positive and the
                // queue moves on; reporting the error is left to the caller.
                executeWithDelay(theOperation, error.retryAfter);
                clearActiveOperation(theOperation);
            }
        }
    }

    private void clearActiveOperation(Operation theOperation)
    {
        // End and dispose operations empty the whole queue and leave executerState unchanged. Any
        // other operation removes only itself, returns the executor to IDLE and starts the next
        // queued one.
        if (theOperation instanceof EndCallOperation || theOperation instanceof DisposeCallOperation)
        {
            operationExecutorQueue.clear();
            LogManager.log(Constants.LogLevel.TRACE, TAG, "Operation executor queue cleared. All operations removed.");

        }
        else
        {
            LogManager.log(Constants.LogLevel.TRACE, TAG, "Removing active operation: " + theOperation.operationDescription);
            operationExecutorQueue.remove(theOperation);
            executerState = ExecutorStates.IDLE;
            if (operationExecutorQueue.size() > 0)
            {
                LogManager.log(Constants.LogLevel.TRACE, TAG, "Another operation is in the queue. Start to executing it.");
                executeNextOperation();
            }
        }
    }

    private void startWebRTCRollbackProcess(Operation theOperation, final OperationInterface rollbackInterface)
    {
        // An ended call has nothing to roll back, so completion is reported at once.
        if (theOperation.call.getCallState().getType() == CallState.Type.ENDED)
        {
            rollbackInterface.onFinish();
            return;
        }
        executerState = ExecutorStates.PROCESSING_ROLLBACK;
        theOperation.webRTCRollback(new WebRTCHandler()
        {
            @Override
            public void onSuccess(String sdp)
            {
                rollbackInterface.onFinish();
                LogManager.log(Constants.LogLevel.TRACE, TAG, "Webrtc rollback operation is completed.");
            }

            @Override
            public void onFail(MobileError error)
            {
                LogManager.log(Constants.LogLevel.ERROR, TAG, "WebRTC rollback failed. Error: " + error.getErrorMessage());
                rollbackInterface.onFail(error);
            }
        });
    }

    public ExecutorStates getExecuterState()
    {
        return executerState;
    }

    /**
     * An invalid operation is finished without rollback and then always reported with code 4005.
     */
    private void notValidOperation(Operation theOperation)
    {
        MobileError error = new MobileError(4005, "Operation is not valid.");
        LogManager.log(Constants.LogLevel.ERROR, TAG, theOperation.operationDescription + " " + error.getErrorMessage());
        finishOperationWithError(theOperation, error, false);
        theOperation.callFailOperationCallBack(error);
    }
}
