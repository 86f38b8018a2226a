package com.belnonex.iflow.apps.aits.ProcessEnactor;

import com.belnonex.iflow.model.event.ProcessInstanceEvent;
import com.belnonex.iflow.model.event.ProcessInstanceListener;

/**
 * Class which is used to listen for changes
 * on a process instance and pass them on to
 * the ProcessEnactorMutex.
 */
class ProcessEnactorListener implements ProcessInstanceListener {

    private ProcessEnactorMutex _processEnactorMutex = null;

    ProcessEnactorListener( ProcessEnactorMutex processEnactorMutex) {
		_processEnactorMutex = processEnactorMutex;
    }

	/**
	 * State changes are ignored. Only processInstanceChanged is forwarded.
	 */
	public void stateChanged( ProcessInstanceEvent event ) {
	}

	public void processInstanceChanged( ProcessInstanceEvent event ) {
		event.paramString();
		// Forwards the action code and the source object. The mutex ignores sources that are not
		// NodeInstance objects.
		_processEnactorMutex.triggerEvent( event.getAction(), event.getSource() );
	}

}
