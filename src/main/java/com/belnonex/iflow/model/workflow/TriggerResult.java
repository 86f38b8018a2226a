package com.belnonex.iflow.model.workflow;

import java.io.Serializable;

/**
 * What the server did for one trigger event: the processes it started, the choices it made and
 * the errors it met. It travels from the server to the client.
 */
public interface TriggerResult extends Serializable {
}
