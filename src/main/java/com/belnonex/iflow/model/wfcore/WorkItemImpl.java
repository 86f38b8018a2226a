/*
 * Represents one workflow work item on the client side. It holds fields copied from server work
 * item structures and forwards actions to a process instance proxy. An object is filled in one of
 * three ways: a server lookup by work item id or by node instance and assignee, a map of numbered
 * field codes, or an iterator row paired with an array of field codes. Server actions such as
 * choosing an outgoing arrow, suspending, accepting or reassigning first get the proxy through
 * getIflowPi, and they change the local state only after the call succeeds. Full process details,
 * data items, forms and worklist data items are loaded on first use and kept in fields, and
 * data-mapping elements gathered locally are sent when a sub-process starts.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.exceptions.IflowException;
import com.belnonex.iflow.common.server.privatedata.FileListElement;
import com.belnonex.iflow.common.server.privatedata.FileListPD;
import com.belnonex.iflow.common.server.privatedata.PrivateDataException;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ValueElement;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.util.WFInternalException;
import com.belnonex.iflow.model.util.WFServerException;
import com.belnonex.iflow.model.workflow.ActivityNodeInstance;
import com.belnonex.iflow.model.workflow.AttachmentRef;
import com.belnonex.iflow.model.workflow.DataItem;
import com.belnonex.iflow.model.workflow.DataItemMappingElement;
import com.belnonex.iflow.model.workflow.FormRef;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.VotingActivityNodeInstance;
import com.belnonex.iflow.model.workflow.WFSession;
import com.belnonex.iflow.model.workflow.WorkItem;
import com.belnonex.iflow.server.dataobjects.IteratorElement;
import com.belnonex.iflow.server.dataobjects.MapElement;
import com.belnonex.iflow.server.dataobjects.WorkItemDetailStruct;
import com.belnonex.iflow.server.impl.common.NameValueSet;
import com.belnonex.iflow.utilities.Util;
import com.belnonex.iflow.common.ErrorMessage;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Setters that change local fields, the edit methods and three of the populate overloads are
 * synchronized on the instance. The getters and the server actions such as suspend, accept and
 * makeChoice are not.
 */
public class WorkItemImpl implements WorkItem {

	/**
	 * Identifies the work item in server calls such as setWorkItemPriority, makeChoice,
	 * suspendWorkItem and markWorkItemRead. Any of the populate routes, setId or the iterator
	 * constructor can set it.
	 */
	protected long _wiId;

	protected String _wiName;

	protected long _creationTime;

	protected int _priority;

	protected int _state;

	protected String _assignee;

	protected String _initiator;

	/**
	 * The full process instance, null until populate() or getDataSet creates one. Many methods
	 * test it to decide whether to load it lazily.
	 */
	protected ProcessInstance _pi;

	/**
	 * -1 means the process instance id is not known. In that case getIflowPi derives the proxy
	 * from the work item detail instead of looking it up by id.
	 */
	protected long _piId = -1L;

	protected String _piName;

	protected String _piTitle;

	protected String _piDescription;

	protected String _planName;

	protected String _planTitle;

	protected String _planDescription;

	protected String[] _piOwners;

	protected ListSpec _spec;

	protected String _context;

	protected WFSession _wfSession;

	protected NodeInstance _nodeInstance;

	/**
	 * Node instance id used for choice arrows, forms, reassignment, recorded work time and
	 * sub-process starts, rather than the work item id.
	 */
	protected long _niId;

	protected Node _node;

	/**
	 * Only populate() sets this flag. getDataSet also assigns _pi but leaves the flag false, so a
	 * method guarded by "_pi == null" and one guarded by this flag can decide differently about
	 * loading.
	 */
	protected boolean _DETAIL_LOADED = false;

	/**
	 * -1 means no sub-plan has been chosen, and getSubPlanId throws in that case.
	 * startSubProcess(long) or setSubPlanId replaces it.
	 */
	protected long _subPlanId = -1L;

	/**
	 * Stays -1 until startSubProcess stores the id the server returns.
	 */
	protected long _subProcessId = -1L;

	/**
	 * Holds DataItemMappingElement objects in insertion order. addDataMappingElement rejects an
	 * element that equals one already present.
	 */
	protected Vector _dataMappings = new Vector();

	/**
	 * Snapshot of every process data set element, filled by getDataSet and searched linearly by
	 * name.
	 */
	protected NameValueStruct[] _dataset = null;

	/**
	 * Server-side process instance proxy. It is fetched lazily by getIflowPi, or set directly by
	 * populate(String, long) and populate(long).
	 */
	protected ProcessInstanceProxy _iflowPi = null;

	/**
	 * Stays null until the first form lookup. It becomes an empty list when the server returns no
	 * form bytes, and goes back to null when parsing fails.
	 */
	protected FileListPD _forms = null;

	protected String _planIdentifier = null;

	private String[] choices = null;

	/**
	 * Filled by field code 42 or by the completed branch of getWorklistDataItems. Each populate
	 * that reloads from the server clears it.
	 */
	private DataItem[] workListUdaCache = null;

	/**
	 * Only logs, leaving the session, context and all ids at their defaults.
	 */
	WorkItemImpl() {
		Log.println(2, "WorkItemImpl.Vector");
	}

	/**
	 * Loads the work item matching the node instance and assignee. The session is cast to
	 * WFSessionImpl, so any other implementation fails with ClassCastException.
	 */
	public WorkItemImpl(String assignee, long niId, WFSession wfSession)
			throws WFInternalException, WFServerException,
			ModelInternalException {
		this._wfSession = wfSession;
		_context = ((WFSessionImpl) _wfSession).getContext();
		populate(assignee, niId);
	}

	/**
	 * Loads the work item by its own id through populate(long).
	 */
	public WorkItemImpl(long worItemId, WFSession wfSession)
			throws WFInternalException, WFServerException,
			ModelInternalException {
		this._wfSession = wfSession;
		_context = ((WFSessionImpl) _wfSession).getContext();
		populate(worItemId);
	}

	/**
	 * Fills only the fields whose codes appear in the map; see populate(Hashtable).
	 */
	WorkItemImpl(Hashtable values, WFSession wfSession)
			throws WFServerException, WFInternalException,
			ModelInternalException {
		this._wfSession = wfSession;
		_context = ((WFSessionImpl) _wfSession).getContext();
		populate(values);
	}

	/**
	 * Sets only the session and context. The caller fills the remaining fields through the
	 * package-level setters.
	 */
	WorkItemImpl(WFSession wfSession) throws WFInternalException,
			WFServerException, ModelInternalException {
		this._wfSession = wfSession;
		_context = ((WFSessionImpl) _wfSession).getContext();
	}

	/**
	 * Logs the failure at level 0 with the work item id and the given label, then returns, so the
	 * caller chooses the fallback value.
	 */
	private void swallowException(Exception e, String context) {
		Log.println(0, "WorkItemImpl.swallowException: " + _wiId
				+ ") in " + context + ": " + e);
	}

	public long getId() {
		Log.println(2, "WorkItemImpl.getId");
		return _wiId;
	}

	void setId(long wiId) {
		Log.println(2, "WorkItemImpl.setId");
		this._wiId = wiId;
	}

	public String getName() {
		Log.println(2, "WorkItemImpl.getName");
		return _wiName;
	}

	/**
	 * A null name throws. A name longer than MAX_WORK_ITEM_LABEL_LENGTH does not throw.
	 */
	public synchronized void setName(String name) throws ModelInternalException {
		Log.println(2, "WorkItemImpl.setName");
		if (name == null) {
			ModelInternalException ex = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
			Log.println(0, "WorkItemImpl.setName: " + ex);
			throw ex;
		}
		// The exception built here is only logged, and the name is cut to the limit. For example,
		// a label one character too long loses its last character.
		if (name.length() > WorkItem.MAX_WORK_ITEM_LABEL_LENGTH) {
			ModelInternalException ex = new ModelInternalException(ErrorMessage.MAX_NAME_LENGTH_EXCEEDED);
			ex.setParam(0, "WorkItem label");
			ex.setParam(1, name);
			ex.setParam(2, Integer.toString(WorkItem.MAX_WORK_ITEM_LABEL_LENGTH));
			Log.println(0, "WorkItemImpl.setName: " + ex);
			name = name.substring(0, WorkItem.MAX_WORK_ITEM_LABEL_LENGTH);
		}
		this._wiName = name;
	}

	public String getAssignee() {
		Log.println(2, "WorkItemImpl.getAssignee");
		return _assignee;
	}

	public synchronized void setAssignee(String assignee) {
		Log.println(2, "WorkItemImpl.setAssignee");
		this._assignee = assignee;
	}

	public int getPriority() {
		Log.println(2, "WorkItemImpl.getPriority");
		return _priority;
	}

	/**
	 * Stores the raw value with no clamping and no server call. The populate paths use it to copy
	 * the server's own priority.
	 */
	public void setWiPriority(int priority) {
		Log.println(2, "WorkItemImpl.setWiPriority");
		this._priority = priority;
	}

	/**
	 * Maps any int onto three levels, tells the server, and keeps the clamped value locally.
	 */
	public synchronized void setPriority(int priority)
			throws WFInternalException, WFServerException,
			ModelInternalException {
		Log.println(2, "WorkItemImpl.setPriority");
		// A value at or above PRIORITY_HIGH becomes PRIORITY_HIGH. A value at or above
		// PRIORITY_MEDIUM but below high becomes PRIORITY_MEDIUM. Anything lower, negatives
		// included, becomes PRIORITY_LOW.
		if (priority >= PRIORITY_HIGH) {
			priority = PRIORITY_HIGH;
		}
		else if (priority >= PRIORITY_MEDIUM) {
			priority = PRIORITY_MEDIUM;
		}
		else {
			priority = PRIORITY_LOW;
		}

		if (_iflowPi == null) {
			getIflowPi();
		}

		// The local value changes before the server call, so it keeps the new level even when
		// setWorkItemPriority throws.
		this._priority = priority;
		try {
			_iflowPi.setWorkItemPriority(_wiId, priority);
		} catch (Exception e) {
			Log.println(0, "WorkItemImpl.setPriority: " + e);
			throw new WFInternalException(ErrorMessage.SETPRIORITY_WORKITEM_FAILED, e);
		}

	}

	public long getCreationTime() {
		Log.println(2, "WorkItemImpl.getCreationTime");
		return _creationTime;
	}

	synchronized void setCreationTime(long time) {
		this._creationTime = time;
	}

	/**
	 * The value comes from the process instance, loaded on demand, and not from the _initiator
	 * field that setInitiator writes. A load failure is only logged.
	 */
	public String getInitiator() {
		Log.println(2, "WorkItemImpl.getInitiator");
		try {
			if (_pi == null)
				populate();
		} catch (ModelException e) {
			Log.println(0, "WorkItemImpl.getInitiator: " + e);
		}
		return _pi.getInitiator();
	}

	public synchronized void setInitiator(String initiator) {
		Log.println(2, "WorkItemImpl.setInitiator");
		this._initiator = initiator;
	}

	void setState(int state) {
		Log.println(2, "WorkItemImpl.setState");
		this._state = state;
	}

	public int getState() throws ModelException {
		Log.println(2, "WorkItemImpl.getState");
		return _state;
	}

	/**
	 * Loads _pi if needed and opens an edit on it. commitEdit and cancelEdit call _pi directly, so
	 * _pi must already exist when they run.
	 */
	public synchronized void startEdit() throws WFServerException,
			WFInternalException, ModelInternalException {
		Log.println(2, "WorkItemImpl.startEdit");
		if (_pi == null)
			populate();
		_pi.startEdit();
	}

	public synchronized void commitEdit() throws WFServerException,
			WFInternalException {
		Log.println(2, "WorkItemImpl.commitEdit");
		_pi.commitEdit();
	}

	public synchronized void cancelEdit() throws WFServerException,
			WFInternalException {
		Log.println(2, "WorkItemImpl.cancelEdit");
		_pi.cancelEdit();
	}

	/**
	 * Same as makeChoice with a recorded work time of zero.
	 */
	public void makeChoice(String choice) throws WFInternalException,
			WFServerException, ModelInternalException {
		makeChoice(choice,0L);
	}

	/**
	 * Validates the arrow name and work time, finds the arrow instance whose label equals the
	 * choice, and asks the proxy to take it. The item is marked completed afterwards.
	 */
	public void makeChoice(String choice, long duration)
			throws WFInternalException, WFServerException,
			ModelInternalException {
		Log.println(2, "WorkItemImpl.makeChoice");
		long choiceArrowId = -1;
		ArrowImpl.validateArrowName(choice);
		
		// A duration above this bound is rejected before any server call. A negative duration
		// passes this check.
		if( duration > 40000000000L )
			throw new ModelInternalException(ErrorMessage.INVALID_WORK_TIME);
		
		try {
			ArrowInstanceStruct[] _choiceArrows = getChoiceArrowInstances();
			// The match is exact and case-sensitive, and the first matching label wins.
			// choiceArrowId stays -1 when no label matches.
			for (int i = 0; i < _choiceArrows.length; i++) {
				if (_choiceArrows[i].label.equals(choice)) {
					choiceArrowId = _choiceArrows[i].arrowInstanceId;
					break;
				}
			}

			// This exception is thrown inside the try. The catch below therefore hands it to the
			// caller wrapped in a WFInternalException with MAKECHOICE_EVENT_FAILED, like any
			// server failure.
			if (choiceArrowId == -1) {
				ModelInternalException ex = new ModelInternalException(ErrorMessage.CHOICE_NOT_FOUND,
						choice);
				ex.setParam(0, choice);
				Log
						.println(0, "WorkItemImpl.makeChoice: "+ ex);
				throw ex;
			}
			// _iflowPi is set here because getChoiceArrowInstances fetched it when it was null.
			_iflowPi.makeChoice(_wiId, choiceArrowId, duration);
			
		}

		catch (Exception e) {
			Log.println(0, "WorkItemImpl.makeChoice: "
					+ e);
			WFInternalException wfException = new WFInternalException(ErrorMessage.MAKECHOICE_EVENT_FAILED, e);
			wfException.setParam(0, choice);
			throw wfException;
		}
		// Reached only when the server call returned normally.
		_state = STATE_COMPLETED;
	}

	/**
	 * Asks the proxy for the outgoing arrow instances of node instance _niId. Any failure,
	 * including the proxy lookup, becomes WFInternalException with MAKECHOICE_EVENT_FAILED.
	 */
	protected ArrowInstanceStruct[] getChoiceArrowInstances()
			throws WFInternalException, WFServerException,
			ModelInternalException {
		Log.println(2, "WorkItemImpl.getChoiceArrowInstances");
		try {
			if (_iflowPi == null) {
				getIflowPi();
			}
			return _iflowPi.getChoiceArrowInstances(_niId);

		} catch (Exception e) {
			Log.println(0, "WorkItemImpl.getChoiceArrowInstances: " + e);
			throw new WFInternalException(ErrorMessage.MAKECHOICE_EVENT_FAILED, e);
		}
	}
	
	/**
	 * Fetches the arrows from the server on each call and returns their labels. The local array
	 * shadows the choices field, which stays unchanged.
	 */
	public String[] getChoices() throws WFInternalException,
			WFServerException, ModelInternalException {
		Log.println(2, "WorkItemImpl.getChoices");
		ArrowInstanceStruct[] _choiceArrows = getChoiceArrowInstances();
		int count = _choiceArrows.length;
		String[] choices = new String[count];
		for (int i = 0; i < count; i++) {
			choices[i] = _choiceArrows[i].label; 
		}

		// case-insensitive sort of the choice labels
		if (choices.length > 1)
			sortChoices(choices, 0, choices.length - 1);

		return choices;
	}

	/**
	 * Recursive quicksort that uses the middle element as pivot and compares lowercased strings.
	 * For ["b","A","c"], the pivot is "A": lo stops at 0 and hi at 1, the swap gives
	 * ["A","b","c"], and the recursion on indexes 1 to 2 leaves that order unchanged.
	 */
	private void sortChoices(String[] choices, int left, int right) {
		Log.println(2, "WorkItemImpl.sortChoices");
		int lo = left;
		int hi = right;
		if (right > left) {
			String mid = choices[(left + right) / 2];
			// lo skips entries below the pivot and hi skips entries above it. Each out-of-place
			// pair is swapped until the indexes cross. The bounds on lo and hi keep both scans
			// inside left..right.
			while (lo <= hi) {
				while (lo < right
						&& choices[lo].toLowerCase().compareTo(mid.toLowerCase()) < 0) {
					lo++;
				}
				while (hi > left
						&& choices[hi].toLowerCase().compareTo(mid.toLowerCase()) > 0) {
					hi--;
				}
				if (lo <= hi) {
					swap(choices, lo, hi);
					lo++;
					hi--;
				}
			}
			// After crossing, left..hi holds entries no greater than the pivot and lo..right holds
			// entries no smaller, so each side is sorted separately.
			if (left < hi) {
				sortChoices(choices, left, hi);
			}
			if (lo < right) {
				sortChoices(choices, lo, right);
			}
		}
	}

	private void swap(String[] choices, int i, int j) {
		Log.println(2, "WorkItemImpl.swap");
		String temp = choices[i];
		choices[i] = choices[j];
		choices[j] = temp;
	}

	/**
	 * Rejects a null name or path, loads _pi if absent, and wraps the add in startEdit and
	 * commitEdit so the change is committed at once.
	 */
	public synchronized AttachmentRef addAttachment(String attachmentName,String attachmentPath)
			throws WFInternalException, WFServerException,
			ModelInternalException {
		Log.println(2, "WorkItemImpl.addAttachment");
		AttachmentRef attRef = null;

		if (attachmentName == null || attachmentPath == null) {
			ModelInternalException ex = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER,
					"Invalid attachment name/path. " + attachmentName
							+ " ," + attachmentPath);
			Log.println(0, "WorkItemImpl.addAttachment: " + ex);
			throw ex;
		}
		try {
			if (_pi == null)
				populate();
		} catch (ModelException e) {
			Log.println(0, "WorkItemImpl.addAttachment: " + e);
			throw (ModelInternalException) e;
		}
		_pi.startEdit();
		attRef = _pi.addAttachment(attachmentName, attachmentPath);
		_pi.commitEdit();
		return attRef;
	}

	/**
	 * Guarded by the detail flag rather than by _pi, so a _pi created by getDataSet still triggers
	 * a full populate().
	 */
	public AttachmentRef[] getAttachments() throws WFInternalException,
			WFServerException, ModelInternalException {
		Log.println(2, "WorkItemImpl.getAttachments");
		if (!_DETAIL_LOADED)
			populate();
		return _pi.getAttachments();
	}

	/**
	 * Rejects a null array and replaces the attachments inside a single edit. Unlike
	 * addAttachment, it does not load _pi first.
	 */
	public synchronized void setAttachments(AttachmentRef[] attachments)
			throws WFServerException, WFInternalException,
			ModelInternalException {
		Log.println(2, "WorkItemImpl.setAttachments");
		if (attachments == null) {
			ModelInternalException ex = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER,
					"Invalid attachment. " + attachments);
			Log.println(0, "WorkItemImpl.setAttachments: " + ex);
			throw ex;
		}
		_pi.startEdit();
		_pi.setAttachments(attachments);
		_pi.commitEdit();
	}

	/**
	 * Fetches the form list for node instance _niId as bytes and parses it into _forms.
	 */
	protected void getFormsForActivityInstance() throws WFInternalException,
			WFServerException, ModelInternalException {
		Log.println(2, "WorkItemImpl.getFormsForActivityInstance");
		try {
			if (_iflowPi == null) {
				getIflowPi();
			}

			byte[] formBytes = null;

			formBytes = _iflowPi.getFormsForActivityInstance(_niId);
			// No bytes means no forms. An empty list makes getForms and getFormNames return
			// zero-length arrays instead of retrying.
			if (formBytes.length == 0) {
				_forms = new FileListPD();
			} else {
				try {
					// The bytes are decoded as UTF-8 and parsed as the XML form of a FileListPD.
					String str = new String(formBytes, "UTF-8");
					_forms = (FileListPD) FileListPD.convertFromXML(str);
				} catch (UnsupportedEncodingException encodingEx) {
					ModelInternalException ex = new ModelInternalException(
							ErrorMessage.ENCODING_FORMAT_IS_NOT_SUPPORTED, encodingEx);
					Log.println(0,
							"WorkItemImpl.getFormsForActivityInstance: "
									+ ex.getMessage());
					throw ex;
				} catch (PrivateDataException e) {
					// Resetting to null makes the next form request fetch again.
					_forms = null;
					ModelInternalException ex = new ModelInternalException(
							ErrorMessage.GET_FORM_FAILED, new String(formBytes));
					Log.println(0,
							"WorkItemImpl.getFormsForActivityInstance: " + ex);
					throw ex;
				}
			}
		} catch (Exception e) {
			// Every failure, including the two ModelInternalExceptions above, reaches the caller
			// re-wrapped as WFInternalException with MODEL_API_METHOD_FAILED and this method's
			// name.
			throw new WFInternalException(e, ErrorMessage.MODEL_API_METHOD_FAILED,
					"WorkItemImpl.getFormsForActivityInstance");
		}
	}

	/**
	 * Builds one FormRef per list element, in list order, with each path corrected through
	 * Util.getCorrectedFormPath for this session.
	 */
	public FormRef[] getForms() throws ModelInternalException,
			WFInternalException, WFServerException {
		Log.println(2, "WorkItemImpl.getForms");
		if (_forms == null) {
			this.getFormsForActivityInstance();
		}
		FileListElement[] elements = _forms.getAllFileListElements();
		FormRef[] forms = new FormRefImpl[elements.length];
		for (int i = 0; i < elements.length; i++) {
			FormRef form = new FormRefImpl(elements[i].name, Util
					.getCorrectedFormPath(elements[i].path, _wfSession));
			forms[i] = form;
		}
		return forms;
	}

	/**
	 * Returns the names only. Unlike getForms, it does no path correction.
	 */
	public String[] getFormNames() throws ModelInternalException,
			WFInternalException, WFServerException {
		Log.println(2, "WorkItemImpl.getFormNames");
		if (_forms == null) {
			getFormsForActivityInstance();
		}
		FileListElement[] elements = _forms.getAllFileListElements();
		String[] formNames = new String[elements.length];
		for (int i = 0; i < elements.length; i++) {
			formNames[i] = elements[i].name;
		}
		return formNames;
	}

	/**
	 * Returns the corrected path of the first form whose name equals formName. When none matches,
	 * a null path is passed to the correction.
	 */
	public String getFormFileName(String formName) throws WFServerException,
			ModelInternalException, WFInternalException {
		Log.println(2, "WorkItemImpl.getFormFileName");

		if (formName == null) {
			Log.println(0,
					"WorkItemImpl.getFormFileName: invalid formName");
			throw new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
		}

		String fileName = null;
		if (_forms == null) {
			getFormsForActivityInstance();
		}
		FileListElement[] elements = _forms.getAllFileListElements();
		for (int i = 0; i < elements.length; i++) {
			if (formName.equals(elements[i].name)) {
				fileName = elements[i].path;
				break;
			}
		}
		return Util.getCorrectedFormPath(fileName, _wfSession);
	}

	/**
	 * Loads _pi if absent and removes the attachment inside its own edit, committed at once.
	 */
	public synchronized void removeAttachment(String attachmentName)
			throws WFInternalException, WFServerException,
			ModelInternalException {
		Log.println(2, "WorkItemImpl.removeAttachment");
		try {
			if (_pi == null)
				populate();
		} catch (ModelException e) {
			Log.println(0, "WorkItemImpl.removeAttachment: " + e);
			throw (ModelInternalException) e;
		}
		_pi.startEdit();
		_pi.removeAttachment(attachmentName);
		_pi.commitEdit();
	}

	/**
	 * Prefers the loaded process instance. Otherwise it loads the data set and wraps a matching
	 * name in a DataItemImpl bound to the instance that getDataSet created. Unknown names and any
	 * exception both return null.
	 */
	public DataItem getDataItem(String dataItemName) {
		Log.println(2, "WorkItemImpl.getDataItem");
		try {
			if (_pi != null) {
				return _pi.getDataItem(dataItemName);
			}

			// getDataSet also assigns _pi, so later calls take the first branch.
			if (_dataset == null)
				getDataSet();

			for (int i = 0; i < _dataset.length; i++) {
				if (dataItemName.equals(_dataset[i].name)) {
					return new DataItemImpl(((ProcessInstanceImpl) _pi),
							_dataset[i].name);
				}
			}
		} 
		catch (Exception e) {
			swallowException(e, "getDataItem");
			return null;
		}
		return null;
	}

	/**
	 * Returns the process instance's items when _pi exists, otherwise one DataItemImpl per data
	 * set element. Any failure returns null rather than an empty array.
	 */
	public DataItem[] getDataItems() {
		Log.println(2, "WorkItemImpl.getDataItems");

		try {
			if (_pi != null) {
				return _pi.getDataItems();
			}

			if (_dataset == null)
				getDataSet();

			DataItem[] dataItems = new DataItem[_dataset.length];
			for (int i = 0; i < _dataset.length; i++) {
				dataItems[i] = new DataItemImpl(((ProcessInstanceImpl) _pi),
						_dataset[i].name);
			}

			return dataItems;
		} 
		catch (Exception e) {
			// The log label reads "getDataItem" even for this method.
			swallowException(e, "getDataItem");
			return null;
		}

	}

	/**
	 * Returns the cached worklist data items when present. Otherwise the source depends on whether
	 * the item is completed.
	 */
	public DataItem[] getWorklistDataItems() throws ModelException {
		Log.println(2, "WorkItemImpl.getDataItems");
		try {
			if (workListUdaCache != null)
				return workListUdaCache;

			// A completed item keeps only the data items flagged as worklist UDAs, and caches the
			// result.
			if (getState() == STATE_COMPLETED) {
				/**
				 * If Performed get current values of worklist UDAs from server
				 */
				DataItem[] dataItems = getDataItems();
				Vector objects = new Vector();

				for (int i = 0; i < dataItems.length; i++) {
					if (dataItems[i].isWorkListUDA()) {
						objects.addElement(dataItems[i]);
					}
				}
				DataItem[] worklistUDAs = new DataItem[objects.size()];
				objects.copyInto(worklistUDAs);
				workListUdaCache = worklistUDAs;
				return workListUdaCache;
			} 
			else {
				/**
				 * If Work Item is not performed then server only has set of
				 * values that were originally used to create the worklist UDAs.
				 * From these create a set of DataItem structures to return.
				 */

				WorkItemDetailStruct widStruct = ((WFSessionImpl) _wfSession)
						.getWorkItem(_wiId);

				/**
				 * copy Hashtable of worklistUDAS to an array of DataItem objects
				 */
				DataItem[] dataItems = new DataItem[widStruct.wiStruct.worklistUDAS.size()];
				int i = 0;

				for (Enumeration e = widStruct.wiStruct.worklistUDAS.keys(); e
						.hasMoreElements();) {
					String name = (String) e.nextElement();
					String type = null;
					String value = null;

					Object obj = widStruct.wiStruct.worklistUDAS.get(name);

					// The Java class of each stored value picks the type name, and toString gives
					// the value. For example, Integer 5 becomes ("Integer", "5"). A value of any
					// other class leaves both type and value null.
					if (obj instanceof Integer) {
						type = "Integer";
						value = ((Integer) obj).toString();
					} 
					else if (obj instanceof Long) {
						type = "Long";
						value = ((Long) obj).toString();
					} 
					else if (obj instanceof Float) {
						type = "Float";
						value = ((Float) obj).toString();
					}
					else if (obj instanceof String) {
						type = "String";
						value = (String) obj;
					} 
					else if (obj instanceof Boolean) {
						type = "Boolean";
						value = ((Boolean) obj).toString();
					} 
					else if (obj instanceof BigDecimal) {
						type = "BigDecimal";
						value = ((BigDecimal) obj).toString();
					} 
					else if (obj instanceof Date) {
						type = "Date";
						value = ((Date) obj).toString();
					}

					// Entries follow the Hashtable's key enumeration, which has no defined order.
					dataItems[i] = new DataItemImpl(name, type, value);
					i++;
				}

				return dataItems;
			}
		} catch (Exception e) {
			Log.println(0, "WorkItemImpl.getDataItemValue: " + e);
			ModelInternalException ex = new ModelInternalException(ErrorMessage.FIND_DATASET_FAILED, e);
			Log.println(0, "WorkItemImpl.getDataItemValue: " + ex);
			throw ex;
		}
	}

	/**
	 * Returns the value from _pi when it is loaded. Otherwise it searches the data set and returns
	 * "" when no element has that name.
	 */
	public String getDataItemValue(String dataItemName)
			throws ModelInternalException {
		Log.println(2, "WorkItemImpl.getDataItemValue");
		if (_pi != null) {
			return _pi.getDataItemValue(dataItemName);
		}

		if (_dataset == null) {
			try {
				getDataSet();
			} catch (Exception e) {
				Log.println(0, "WorkItemImpl.getDataItemValue: " + e);
				ModelInternalException ex = new ModelInternalException(ErrorMessage.FIND_DATASET_FAILED, e);
				Log.println(0, "WorkItemImpl.getDataItemValue: " + ex);
				throw ex;
			}
		}

		boolean found = false;
		String value = "";
		// The loop does not stop at a match, so when a name repeats, the last element's value is
		// returned.
		for (int i = 0; i < _dataset.length; i++) {
			ValueElement anyValue = _dataset[i].ve;
			if (dataItemName.equals(_dataset[i].name)) {
				value = anyValue.value;
			}
		}

		return value;
	}

	/**
	 * Replaces _pi with a fresh ProcessInstanceImpl on every call and reads all data set elements
	 * through that instance's own proxy, not through _iflowPi.
	 */
	protected void getDataSet() throws WFServerException,
			WFInternalException {
		Log.println(2, "WorkItemImpl.getDataSet");
		ProcessInstanceProxy iflowPi = null;
		
		try {
			_pi = new ProcessInstanceImpl(_piId, _wfSession);
			iflowPi = ((ProcessInstanceImpl) _pi).getProxy();
			_dataset = iflowPi.getAllProcessDataSetElements();
		} catch (Exception e) {
			Log.println(0, "WorkItemImpl.getDataSet: " + e);
			throw new WFInternalException(ErrorMessage.FIND_DATASET_FAILED, e);
		}

	}

	/**
	 * Delegates to _pi only while the data set is not loaded. Once _dataset exists, it is searched
	 * directly even when _pi is set.
	 */
	public boolean hasDataItem(String dataItemName) {
		Log.println(2, "WorkItemImpl.hasDataItem");
		if (_dataset == null) {
			if (_pi != null) {
				return _pi.hasDataItem(dataItemName);
			}

			try {
				getDataSet();
			} catch (Exception e) {
				Log.println(0, "WorkItemImpl.hasDataItem: " + e);
			}
		}
		boolean found = false;

		for (int i = 0; i < _dataset.length; i++) {
			if (dataItemName.equals(_dataset[i].name)) {
				found = true;
			}
		}
		return found;
	}

	/**
	 * Get iFlow PI for specific WorkItem.
	 */
	protected void getIflowPi() throws ModelInternalException,
			WFServerException, WFInternalException {
		// With a known process instance id, the proxy is fetched directly. Otherwise the work item
		// detail is fetched first and the proxy is derived from it.
		Log.println(2, "WorkItemImpl.getIflowPi");
		if (_piId != -1) {
			_iflowPi = ((WFSessionImpl) _wfSession)
					.getProcessInstance(_piId);
		} else {
			WorkItemDetailStruct widStruct = ((WFSessionImpl) _wfSession)
					.getWorkItem(_wiId);
			_iflowPi = ((WFSessionImpl) _wfSession)
					.getProcessInstanceFromWIDStruct(widStruct);
		}
	}

	/**
	 * Looks up the work item by node instance and assignee, and throws WORK_ITEM_NOT_FOUND when
	 * there is none. It copies the summary fields and takes the proxy from the same detail, so
	 * later actions need no further lookup.
	 */
	protected synchronized void populate(String assignee, long niId)
			throws ModelInternalException, WFServerException,
			WFInternalException {
		Log.println(2, "WorkItemImpl.populate");
		WorkItemDetailStruct widStruct = ((WFSessionImpl) _wfSession)
				.getWorkItem(niId, assignee);
		if (widStruct == null) {
			ModelInternalException ex = new ModelInternalException(ErrorMessage.WORK_ITEM_NOT_FOUND,
					"Process Id = " + niId + ", Assignee = " + assignee);
			Log.println(0, "WorkItemImpl.populate: " + ex);
			throw ex;
		}

		_wiId = widStruct.wiStruct.workItemId;
		_wiName = widStruct.wiStruct.label;
		_niId = widStruct.wiStruct.activityInstanceId;
		_piId = widStruct.wiStruct.processInstanceId;
		_state = widStruct.wiStruct.state;
		// These setters are synchronized too. Java monitors are reentrant, so calling them inside
		// this synchronized method does not block.
		setAssignee(widStruct.wiStruct.responsible);
		setWiPriority(widStruct.wiStruct.priority);
		setCreationTime(widStruct.wiStruct.createdTime);
		_piName = widStruct.wiStruct.processInstanceLabel;
		_planName = widStruct.wiStruct.processDefinitionLabel;
		_planIdentifier = widStruct.wiStruct.templateIdentifier;
		_piTitle = widStruct.wiStruct.processInstanceTitle;

		Hashtable table = widStruct.wiStruct.worklistUDAS;

		_iflowPi = ((WFSessionImpl) _wfSession)
				.getProcessInstanceFromWIDStruct(widStruct);
		// Clearing the cache makes getWorklistDataItems rebuild it from current data.
		workListUdaCache = null;
	}

	/**
	 * Same field copy as the assignee overload, but the lookup key is the work item id.
	 */
	protected synchronized void populate(long workItemId)
			throws ModelInternalException, WFServerException,
			WFInternalException {
		Log.println(2, "WorkItemImpl.populate");
		WorkItemDetailStruct widStruct = ((WFSessionImpl) _wfSession)
				.getWorkItem(workItemId);
		if (widStruct == null) {
			ModelInternalException ex = new ModelInternalException(ErrorMessage.WORK_ITEM_NOT_FOUND,
					"Id = " + workItemId);
			Log.println(0, "WorkItemImpl.populate: " + ex);
			throw ex;
		}

		_wiId = widStruct.wiStruct.workItemId;
		_wiName = widStruct.wiStruct.label;
		_niId = widStruct.wiStruct.activityInstanceId;
		_piId = widStruct.wiStruct.processInstanceId;
		_state = widStruct.wiStruct.state;
		setAssignee(widStruct.wiStruct.responsible);
		setWiPriority(widStruct.wiStruct.priority);
		setCreationTime(widStruct.wiStruct.createdTime);
		_piName = widStruct.wiStruct.processInstanceLabel;
		_planName = widStruct.wiStruct.processDefinitionLabel;
		_planIdentifier = widStruct.wiStruct.templateIdentifier;
		_piTitle = widStruct.wiStruct.processInstanceTitle;
		_iflowPi = ((WFSessionImpl) _wfSession)
				.getProcessInstanceFromWIDStruct(widStruct);
		workListUdaCache = null;
	}

	// This method is called for those field objects/attributes which are
	// requested by user.
	protected synchronized void populate(Hashtable values)
			throws ModelInternalException {

		// Keys are Integer field codes. Codes 2 and 10 are assigned even when absent, which leaves
		// name and assignee null. Other absent codes keep their current values. A value of the
		// wrong class raises ClassCastException, which wrapAndThrow turns into
		// COMMUNICATION_TO_SERVER_FAILED.
		try {
			Log.println(2, "WorkItemImpl.populate");
			Object value;

			value = values.get(new Integer(2));
			_wiName = (String) value;

			value = values.get(new Integer(1));
			if (value != null) {
				_wiId = ((Long) value).longValue();
			}

			value = values.get(new Integer(11));
			if (value != null) {
				_niId = ((Long) value).longValue();
			}

			value = values.get(new Integer(12));
			if (value != null) {
				_piId = ((Long) value).longValue();
			}

			value = values.get(new Integer(10));
			this.setAssignee((String) value);

			value = values.get(new Integer(8));
			if (value != null) {
				this.setWiPriority(((Integer) value).intValue());
			}

			value = values.get(new Integer(9));
			if (value != null) {
				this.setCreationTime(((Long) value).longValue());
			}

			value = values.get(new Integer(7));
			if (value != null) {
				_state = ((Integer) value).intValue();
			}
			value = values
					.get(new Integer(17));
			if (value != null) {
				_piName = (String) value;
			}

			value = values.get(new Integer(20));
			if (value != null)
				_piTitle = (String) value;

			value = values.get(new Integer(18));
			if (value != null)
				_planName = (String) value;

			value = values.get(new Integer(19));
			if (value != null)
				_planIdentifier = (String) value;

			// Code 32 is read after code 1, so when both are present this one decides the id. For
			// "a:42:b" the second token gives id 42. A value with only one token leaves the id
			// unchanged.
			value = values.get(new Integer(32));
			if (value != null) {
				StringTokenizer st = new StringTokenizer((String) value, ":");
				int countTokens = st.countTokens();
				int i = 1;
				while (st.hasMoreTokens()) {
					String token = st.nextToken();
					if (i == 2) {
						// the second token holds the number used as id
						this.setId(new Integer(token).intValue());
						break;
					}
					i++;
				} 

			}
			// A missing code 42 passes null to Util.setWorkListUdaCache.
			String udaValStr = (String) values.get(new Integer(
					42));
			workListUdaCache = Util.setWorkListUdaCache(udaValStr);
		} 
		catch (Exception e) {
			wrapAndThrow(e);
		}
	}

	// Loads the full process instance details.
	protected void populate() throws WFInternalException, WFServerException,
			ModelInternalException {
		// Creates a new ProcessInstanceImpl on each call and copies its descriptive fields and the
		// node instance for _niId. It then marks details loaded and clears the worklist cache.
		Log.println(2, "WorkItemImpl.populate");

		_pi = new ProcessInstanceImpl(_piId, _wfSession);

		_piName = _pi.getName();
		_piTitle = _pi.getTitle();
		_piDescription = _pi.getDescription();
		_nodeInstance = _pi.getNodeInstance(_niId);
		_planName = _pi.getPlanName();
		_planTitle = _pi.getPlanTitle();
		_planDescription = _pi.getPlanDescription();
		_piOwners = _pi.getOwners();

		_DETAIL_LOADED = true;
		workListUdaCache = null;
	}

	/**
	 * True when the node instance ids are equal and the assignees match ignoring case.
	 */
	public boolean equals(long nodeInstanceId, String assignee) {
		Log.println(2, "WorkItemImpl.equals");
		boolean equal = _niId == nodeInstanceId
				&& _assignee.equalsIgnoreCase(assignee);

		return equal;
	}

	/**
	 * Takes a WorkItem, so it overloads and does not override Object.equals(Object). Hash-based
	 * collections and Object-typed calls never use it.
	 */
	public boolean equals(WorkItem wi) {
		Log.println(2, "WorkItemImpl.equals");
		boolean equal = _niId == wi.getNodeInstanceId()
				&& _assignee.equalsIgnoreCase(wi.getAssignee());

		return equal;
	}

	/**
	 * Loads full details on first use and returns that process instance.
	 */
	public ProcessInstance getProcessInstance() throws WFInternalException,
			WFServerException, ModelInternalException {
		Log.println(2, "WorkItemImpl.getProcessInstance");
		if (!_DETAIL_LOADED)
			populate();

		return _pi;
	}

	public long getProcessInstanceId() {
		Log.println(2, "WorkItemImpl.getProcessInstanceId");
		return this._piId;
	}

	void setProcessInstanceId(long piId) {
		Log.println(2, "WorkItemImpl.setProcessInstanceId");
		this._piId = piId;
	}

	public void setProcessInstanceName(String procInstName) {
		Log.println(2, "WorkItemImpl.setProcessInstanceName");
		this._piName = procInstName;
	}

	public String getProcessInstanceName() {
		Log.println(2, "WorkItemImpl.getProcessInstanceName");
		return this._piName;
	}

	public void setProcessInstanceTitle(String procInstTitle) {
		Log.println(2, "WorkItemImpl.setProcessInstanceTitle");
		this._piTitle = procInstTitle;
	}

	public String getProcessInstanceTitle() {
		Log.println(2, "WorkItemImpl.getProcessInstanceTitle");
		return this._piTitle;
	}

	/**
	 * A failed load is only logged, and the cached description is returned, which is null if
	 * details were never loaded.
	 */
	public String getProcessInstanceDescription() {
		Log.println(2,
				"WorkItemImpl.getProcessInstanceDescription");
		try {
			if (!_DETAIL_LOADED)
				populate();
		} catch (ModelException e) {
			Log.println(0,
					"WorkItemImpl.getProcessInstanceDescription: " + e);

		}
		return _piDescription;
	}

	/**
	 * As with the description, a load failure is logged and the possibly null cached owners are
	 * returned.
	 */
	public String[] getProcessInstanceOwners() {
		Log.println(2, "WorkItemImpl.getProcessInstanceOwners");

		try {
			if (!_DETAIL_LOADED)
				populate();
		} catch (ModelException e) {
			Log.println(0, "WorkItemImpl.getProcessInstanceOwners: "
					+ e);
		}

		return _piOwners;
	}

	public void setPlanName(String planName) {
		Log.println(2, "WorkItemImpl.setPlanName");
		this._planName = planName;
	}

	public String getPlanName() {
		Log.println(2, "WorkItemImpl.getPlanName");
		return this._planName;
	}

	public String getPlanTitle() {
		Log.println(2, "WorkItemImpl.getPlanTitle");
		try {
			if (!_DETAIL_LOADED)
				populate();
		} catch (ModelException e) {
			Log.println(0, "WorkItemImpl.getPlanTitle: " + e);
		}
		return this._planTitle;
	}

	public String getPlanDescription() {
		Log.println(2, "WorkItemImpl.getPlanDescription");
		try {
			if (!_DETAIL_LOADED)
				populate();
		} catch (ModelException e) {
			Log.println(0, "WorkItemImpl.getPlanDescription: " + e);
		}
		return _planDescription;
	}

	public void setPlanIdentifier(String planIdentifier) {
		Log.println(2, "WorkItemImpl.setPlanIdentifier");
		this._planIdentifier = planIdentifier;
	}

	public String getPlanIdentifier() {
		Log.println(2, "WorkItemImpl.getPlanIdentifier");
		return this._planIdentifier;
	}

	public long getNodeInstanceId() {
		Log.println(2, "WorkItemImpl.getNodeInstanceId");
		return _niId;
	}

	void setNodeInstanceId(long niId) {
		Log.println(2, "WorkItemImpl.setNodeInstanceId");
		_niId = niId;
	}

	/**
	 * Loads details if needed and lets load failures propagate. getNodeInstance wraps it for
	 * callers that cannot handle exceptions.
	 */
	public NodeInstance getNodeInstanceInternal() throws ModelException {

		if (!_DETAIL_LOADED)
			populate();
		return _nodeInstance;

	}

	public NodeInstance getNodeInstance() {
		Log.println(2, "WorkItemImpl.getNodeInstance");
		try {
			return getNodeInstanceInternal();
		} catch (ModelException e) {
			Log.println(0, "WorkItemImpl.getNodeInstance: " + e);
			// On failure, returns whatever node instance was cached, which may be null.
			return _nodeInstance;
		}
	}

	/**
	 * Reads the lock from _pi directly, so _pi must already be loaded.
	 */
	public boolean isLockedForEdit() throws WFServerException,
			WFInternalException {
		Log.println(2, "WorkItemImpl.isLockedForEdit");
		return _pi.isLockedForEdit();
	}

	/**
	 * Answers from _pi when it is loaded. Otherwise it maps the data set element's server type
	 * code to a type name.
	 */
	public String getDataItemType(String dataItemName)
			throws ModelInternalException {
		Log.println(2, "WorkItemImpl.getDataItemType");

		if (_pi != null) {
			return _pi.getDataItemType(dataItemName);
		}

		if (_dataset == null) {
			try {
				getDataSet();
			} catch (Exception e) {
				Log.println(0, "WorkItemImpl.getDataItemType: " + e);
				ModelInternalException ex = new ModelInternalException(ErrorMessage.GET_DATA_TYPE_FAILED, e);
				Log.println(0, "WorkItemImpl.getDataItemType: " + ex);
				throw ex;
			}
		}

		boolean found = false;
		for (int i = 0; i < _dataset.length; i++) {
			if (dataItemName.equals(_dataset[i].name)) {
				String type = null;
				ValueElement anyValue = _dataset[i].ve;
				// Codes 1, 2, 0, 3, 4, 8 and 9 map to the names shown. Any other code returns
				// null.
				if (anyValue.type == 1)
					type = "STRING";
				if (anyValue.type == 2)
					type = "INTEGER";
				if (anyValue.type == 0)
					type = "BOOLEAN";
				if (anyValue.type == 3)
					type = "FLOAT";
				if (anyValue.type == 4)
					type = "LONG";
				if (anyValue.type == 8)
					type = "BIGDECIMAL";
				if (anyValue.type == 9)
					type = "DATE";
				return type;
			}
		}

		// A name missing from the data set falls through to the process instance lookup.
		try {
			if (_pi == null)
				populate();
		} catch (Exception e) {
			Log.println(0, "WorkItemImpl.getDataItemType: " + e);
			ModelInternalException ex = new ModelInternalException(ErrorMessage.GET_DATA_TYPE_FAILED, e);
			Log.println(0, "WorkItemImpl.getDataItemType: " + ex);
			throw ex;
		}
		return _pi.getDataItemType(dataItemName);
	}

	/**
	 * Loads _pi if needed and passes the whole property list to it.
	 */
	public void setDataItemValues(Properties plist) throws WFInternalException,
			WFServerException, ModelInternalException {
		Log.println(2, "WorkItemImpl.setDataItemValues");
		if (_pi == null)
			populate();
		_pi.setDataItemValues(plist);
	}

	/**
	 * Asks the server to suspend the work item and marks it suspended only after success. resume,
	 * markAsRead, accept and decline follow the same pattern with their own states and error
	 * codes.
	 */
	public void suspend() throws ModelException {
		Log.println(2, "WorkItemImpl.suspend");
		if (_iflowPi == null) {
			getIflowPi();

		}
		try {
			_iflowPi.suspendWorkItem(_wiId);
		} catch (Exception e) {
			Log.println(0, "WorkItemImpl.suspend: " + e);
			throw new WFInternalException(ErrorMessage.CANNOT_SUSPEND_WORKITEM, e);
		}
		_state = STATE_SUSPENDED;
	}

	public void resume() throws ModelException {
		Log.println(2, "WorkItemImpl.resume");
		if (_iflowPi == null) {
			getIflowPi();
		}
		try {
			_iflowPi.resumeWorkItem(_wiId);
		} catch (Exception e) {
			Log.println(0, "WorkItemImpl.resume: " + e);
			throw new WFInternalException(ErrorMessage.RESUME_WORKITEM_FAILED, e);
		}
		_state = STATE_ACTIVE;
	}

	public void markAsRead() throws ModelException {
		Log.println(2, "WorkItemImpl.markAsRead");
		if (_iflowPi == null) {
			getIflowPi();
		}
		try {
			_iflowPi.markWorkItemRead(_wiId);
		} catch (Exception e) {
			Log.println(0, "WorkItemImpl.markAsRead: " + e);
			throw new WFInternalException(ErrorMessage.MARK_WORKITEM_READ_FAILED, e);
		}
		_state = STATE_READ;
	}

	public void accept() throws ModelException {
		Log.println(2, "WorkItemImpl.accept");

		if (_iflowPi == null) {
			getIflowPi();
		}
		try {
			_iflowPi.acceptWorkItem(_wiId);
		} catch (Exception e) {
			Log.println(0, "WorkItemImpl.accept: " + e);
			throw new WFInternalException(ErrorMessage.UNHANDLED_ACCEPT_EVENT, e);
		}
		_state = STATE_ACCEPTED;
	}

	public void decline() throws ModelException {
		Log.println(2, "WorkItemImpl.decline");
		if (_iflowPi == null) {
			getIflowPi();
		}
		try {
			_iflowPi.declineWorkItem(_wiId);
		} catch (Exception e) {
			Log.println(0, "WorkItemImpl.decline: " + e);
			throw new WFInternalException(ErrorMessage.UNHANDLED_DECLINE_EVENT, e);
		}
		_state = STATE_DECLINED;
	}

	/**
	 * Rejects the whole request when any name fails a check, before any server call. For example,
	 * "a,b" is refused for its comma. An empty array passes. The local _assignee is left
	 * unchanged.
	 */
	public void reassignTo(String[] newAssignees) throws ModelException {
		Log.println(2, "WorkItemImpl.reassignTo");
		// If the list or a name is null, a name contains ',', or a name is
		// longer than 64, throw the exception
		if (newAssignees == null) {
			ModelException ex = new ModelException(19508L,
					"Invalid assignees list. ");
			Log.println(0, "WorkItemImpl.reassignTo: " + ex);
			throw ex;
		}
		for (int i = 0; i < newAssignees.length; i++) {
			if (newAssignees[i] == null || newAssignees[i].length() > 64
					|| newAssignees[i].indexOf(',') != -1) {
				ModelException ex = new ModelException(19508L,
						"Invalid assignees list. ");
				Log.println(0, "WorkItemImpl.reassignTo: " + ex);
				throw ex;
			}
		}

		if (_iflowPi == null) {
			getIflowPi();

		}

		try {
			// Reassignment is keyed by node instance id, not work item id.
			_iflowPi.reassign(_niId, newAssignees);
		} catch (Exception e) {
			Log.println(0, "WorkItemImpl.reassignTo: " + e);
			throw new WFInternalException(ErrorMessage.UNHANDLED_REASSIGN_EVENT, e);
		}

	}
	
	/**
	 * Loads details, rewrapping any failure as ModelInternalException. It returns -1 until
	 * startSubProcess has run.
	 */
	public long getSubProcessId() throws ModelInternalException {
		Log.println(2, "WorkItemImpl.getSubProcessId");
		try {
			if (!_DETAIL_LOADED){
				populate();
			}
		} catch (ModelException me) {
			Log.println(0, "WorkItemImpl.getSubProcessId: " + me);
			throw new ModelInternalException(me);

		}

		return _subProcessId;
	}
	
	public void setSubPlanId(long subPlanId) throws ModelException {
		Log.println(2, "WorkItemImpl.setSubPlanId");
		_subPlanId = subPlanId;
	}

	/**
	 * Loads details first, then throws SUB_PLAN_NOT_SET while the id is still -1.
	 */
	public long getSubPlanId() throws ModelException {
		Log.println(2, "WorkItemImpl.getSubPlanId");
		if (!_DETAIL_LOADED)
			populate();
		if (_subPlanId == -1L) {
			ModelInternalException ex = new ModelInternalException(ErrorMessage.SUB_PLAN_NOT_SET, "Id = " + _subPlanId);
			Log.println(0, "WorkItemImpl.getSubPlanId: " + ex);
			throw ex;
		}
		return _subPlanId;
	}

	/**
	 * count must equal the number of elements, since the MapElement array is sized from it. Each
	 * mapping becomes (parent name, input flag, child name, output flag). Any failure is reported
	 * under the label "WorkItemImpl.getSubPlanId".
	 */
	private long subProcessWorkItem(long subPlanId, long niId,
			Enumeration dataMappings, int count) throws ModelException {
		Log.println(2, "WorkItemImpl.subProcessWorkItem");
		try {
			if (_iflowPi == null) {
				getIflowPi();
			}
			MapElement[] me = new MapElement[count];
			DataItemMappingElement dime = null;
			int i = 0;
			while (dataMappings.hasMoreElements()) {
				dime = (DataItemMappingElement) dataMappings.nextElement();
				me[i] = new MapElement(dime.getParentDataItemName(), dime
						.isInput(), dime.getChildDataItemName(), dime
						.isOutput());
				i++;
			}
			return _iflowPi.subProcessWorkItem(subPlanId, niId, me);
		} catch (Exception e) {
			throw new WFInternalException(e, ErrorMessage.MODEL_API_METHOD_FAILED,
					"WorkItemImpl.getSubPlanId");
		}

	}

	/**
	 * Sends every current mapping with _subPlanId and stores the returned id. The item enters
	 * STATE_WAITING_FOR_SUB_PROCESS only after the server call returns. The mappings stay in the
	 * list afterwards.
	 */
	public long startSubProcess() throws ModelException {
		Log.println(2, "WorkItemImpl.startSubProcess");
		int count = _dataMappings.size();
		Enumeration sElements = _dataMappings.elements();
		_subProcessId = subProcessWorkItem(_subPlanId, _niId, sElements, count);
		_state = STATE_WAITING_FOR_SUB_PROCESS;
		return _subProcessId;
	}
	
	/**
	 * Replaces the stored sub-plan id before starting, so later getSubPlanId calls return it.
	 */
	public long startSubProcess(long subPlanId) throws ModelException {
		Log.println(2, "WorkItemImpl.startSubProcess");
		this._subPlanId = subPlanId;
		return startSubProcess();
	}

	/**
	 * Validates both names for null and a 64-character limit, builds the element from direction,
	 * and refuses a duplicate of an existing mapping.
	 */
	public DataItemMappingElement addDataMappingElement(
			String parentDataItemRefName, String childDataItemRefName,
			int direction) throws ModelException {
		Log.println(2, "WorkItemImpl.addDataMappingElement");
		DataItemMappingElement dime = null;

		if (parentDataItemRefName == null || childDataItemRefName == null) {
			ModelInternalException ex = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER,
					"Invalid dataItemRef. " + parentDataItemRefName + ","
							+ childDataItemRefName);
			Log.println(0, "WorkItemImpl.addDataMappingElement: " + ex);
			throw ex;
		}

		if (parentDataItemRefName.length() > 64) {
			ModelInternalException ex = new ModelInternalException(ErrorMessage.MAX_LENGTH_EXCEEDED);
			ex.setParam(0, "Parent mapping element");
			ex.setParam(1, parentDataItemRefName);
			ex.setParam(2, Integer.toString(64));
			Log.println(0, "WorkItemImpl.addDataMappingElement: " + ex);
			throw ex;
		}

		if (childDataItemRefName.length() > 64) {
			ModelInternalException ex = new ModelInternalException(ErrorMessage.MAX_LENGTH_EXCEEDED);
			ex.setParam(0, "Child mapping element");
			ex.setParam(1, childDataItemRefName);
			ex.setParam(2, Integer.toString(64));
			Log.println(0, "WorkItemImpl.addDataMappingElement: " + ex);
			throw ex;
		}

		// Direction 1 maps input only, 2 maps output only, and 3 maps both. Any other value throws
		// before the duplicate check.
		switch (direction) {
		case 1:
			dime = new DataItemMappingElementImpl(parentDataItemRefName,
					childDataItemRefName, true, false);
			break;
		case 2:
			dime = new DataItemMappingElementImpl(parentDataItemRefName,
					childDataItemRefName, false, true);
			break;
		case 3:
			dime = new DataItemMappingElementImpl(parentDataItemRefName,
					childDataItemRefName, true, true);
			break;
		default:
			ModelException ex = new ModelException(18124L, "Mapping Direction = "
					+ direction);
			Log.println(0, "WorkItemImpl.addDataMappingElement: " + ex);
			throw ex;
		}

		if (mappingExists(dime)) {
			ModelException ex = new ModelException(18125L, parentDataItemRefName);
			Log.println(0, "WorkItemImpl.addDataMappingElement: " + ex);
			throw ex;
		}

		_dataMappings.addElement(dime);

		return dime;
	}

	/**
	 * Loads details first, then copies the locally held mappings into a new array in insertion
	 * order. Changing the array does not change the list.
	 */
	public DataItemMappingElement[] getDataMappingElements()
			throws ModelException {
		Log.println(2, "WorkItemImpl.getDataMappingElements");
		if (!_DETAIL_LOADED)
			populate();
		DataItemMappingElement dime = null;
		Vector tmpDime = new Vector();
		Enumeration sElements = _dataMappings.elements();
		while (sElements.hasMoreElements()) {
			dime = (DataItemMappingElement) sElements.nextElement();
			tmpDime.addElement(dime);
		}

		DataItemMappingElement[] dimes = new DataItemMappingElement[tmpDime
				.size()];
		sElements = tmpDime.elements();

		int i = 0;
		while (sElements.hasMoreElements()) {
			dimes[i] = (DataItemMappingElement) sElements.nextElement();
			i++;
		}

		return dimes;
	}

	/**
	 * Removes the first element equal to the argument, and throws when no element matched.
	 */
	public void removeDataMappingElement(DataItemMappingElement dataItem)
			throws ModelException {
		Log.println(2, "WorkItemImpl.removeDataMappingElement");
		if (dataItem == null) {
			ModelInternalException ex = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER,
					"Invalid dataItemElement. " + dataItem);
			Log.println(0, "WorkItemImpl.removeDataMappingElement: "
					+ ex);
			throw ex;
		}

		boolean removed = _dataMappings.removeElement(dataItem);
		if (!removed) {
			ModelInternalException ex = new ModelInternalException(ErrorMessage.REMOVE_DATA_ITEM_MAPPING_ELEMENT_FAILED,
					dataItem.getParentDataItemName());
			Log.println(0, "WorkItemImpl.removeDataMappingElement: "
					+ ex);
			throw ex;
		}
	}

	/**
	 * Linear scan using equals, so an equal element built separately counts as existing.
	 */
	protected boolean mappingExists(DataItemMappingElement dime)
			throws ModelException {
		Log.println(2, "WorkItemImpl.mappingExists");
		Enumeration sElements = _dataMappings.elements();
		DataItemMappingElement tmp = null;
		while (sElements.hasMoreElements()) {
			tmp = (DataItemMappingElement) sElements.nextElement();
			if (tmp.equals(dime))
				return true;
		}
		return false;
	}

	/**
	 * fields and iter.values are parallel: fields[i] names the kind of value held at
	 * iter.values[i]. Numeric text is parsed, and an unparsable number or an unknown code throws
	 * UNKNOWN_DATA_TYPE.
	 */
	public WorkItemImpl(IteratorElement iter, int[] fields, WFSession wfSession)
			throws ModelInternalException {
		try {
		this._wfSession = wfSession;
		this._context = ((WFSessionImpl) _wfSession).getContext();

		int count = fields.length;
		for (int i = 0; i < count; i++) {

			switch (fields[i]) {
			case 2: {
				this._wiName = iter.values[i].value;
				break;
			}
			case 1: {
				try {
					this._wiId = Long.parseLong(iter.values[i].value);
				} 
				catch (NumberFormatException nex) {
					ModelInternalException ex = new ModelInternalException(ErrorMessage.UNKNOWN_DATA_TYPE,
							"Value: " + iter.values[i].value);
					Log.println(0, "WorkItemImpl.<constructor>: " + ex);
					throw ex;
				}
				break;
			}
			// Splits on ':' and parses the second token as the id, as in populate(Hashtable).
			// Being processed in field order, it overrides an id set by code 1 only if it comes
			// later.
			case 32: {
				String tmpValue = iter.values[i].value;
				if (tmpValue != null) {
					StringTokenizer st = new StringTokenizer(tmpValue, ":");
					int countTokens = st.countTokens();

					int j = 1;
					while (st.hasMoreTokens()) {
						String token = st.nextToken(":");
						if (j == 2) {
							// the second token holds the number used as id
							this.setId(new Integer(token).intValue());
							break;
						}
						j++;
					}
				}
				break;
			}

			case 10: {
				this.setAssignee(iter.values[i].value);
				break;
			}
			case 8: {
				try {
					this.setWiPriority(Integer.parseInt(iter.values[i].value));
				} catch (NumberFormatException nex) {
					ModelInternalException ex = new ModelInternalException(ErrorMessage.UNKNOWN_DATA_TYPE,
						"Value: " + iter.values[i].value);
					Log.println(0, "WorkItemImpl.<constructor>: " + ex);
					throw ex;
				}
				break;
			}

			case 9: {
				try {
					this.setCreationTime((Long.parseLong(iter.values[i].value)));
				} catch (NumberFormatException nex) {
					ModelInternalException ex = new ModelInternalException(ErrorMessage.UNKNOWN_DATA_TYPE,
						"Value: " + iter.values[i].value);
					Log.println(0, "WorkItemImpl.<constructor>: " + ex);
					throw ex;
				}
				break;
			}

			case 7: {
				try {
					this._state = Integer.parseInt(iter.values[i].value);
				} catch (NumberFormatException nex) {
					ModelInternalException ex = new ModelInternalException(ErrorMessage.UNKNOWN_DATA_TYPE,
						"Value: " + iter.values[i].value);
					Log.println(0, "WorkItemImpl.<constructor>: " + ex);
					throw ex;
				}
				break;
			}
			case 11: {
				try {
					this._niId = Long.parseLong(iter.values[i].value);
				} catch (NumberFormatException nex) {
					ModelInternalException ex = new ModelInternalException(ErrorMessage.UNKNOWN_DATA_TYPE,
						"Value: " + iter.values[i].value);
					Log.println(0, "WorkItemImpl.<constructor>: " + ex);
					throw ex;
				}
				break;
			}
			case 12: {
				try {
					_piId = Long.parseLong(iter.values[i].value);
				} catch (NumberFormatException nex) {
					ModelInternalException ex = new ModelInternalException(ErrorMessage.UNKNOWN_DATA_TYPE,
						"Value: " + iter.values[i].value);
					Log.println(0, "WorkItemImpl.<constructor>: " + ex);
					throw ex;
				}
				break;
			}
			case 17: {
				_piName = iter.values[i].value;
				break;
			}
			case 18: {
				_planName = iter.values[i].value;
				break;
			}
			case 19: {
				_planIdentifier = iter.values[i].value;
				// A null plan identifier or title becomes an empty string, so later getters never
				// return null for these codes.
				if (_planIdentifier == null)
					_planIdentifier = new String("");
				break;
			}
			case 20: {
				_piTitle = iter.values[i].value;
				if (_piTitle == null)
					_piTitle = new String("");
				break;
			}
			case 42:{
				String udaValStr = iter.values[i].value;
				workListUdaCache = Util.setWorkListUdaCache(udaValStr);
				break;
				
			}
			// Any code not handled above rejects the whole row.
			default: {
				Log.println(0,
						"WorkItemImpl.<constructor>: "
								+ fields[i] + " value: "
								+ iter.values[i].value
								+ " is not a valid field for WorkItem.");
				ModelInternalException ex = new ModelInternalException(ErrorMessage.UNKNOWN_DATA_TYPE,
						"Value: " + iter.values[i].value);
				Log.println(0, "WorkItemImpl.<constructor>: " + ex);
				throw ex;
			}
			}
		}
		} catch (Exception e) {
			// ModelInternalExceptions pass through unchanged. Other failures, such as a bad id
			// token, are wrapped.
			wrapAndThrow(e);
		}
	}

	/**
	 * Rejects a duration above the same bound makeChoice uses, gets the proxy if needed, and
	 * records the time against the node instance.
	 */
	public void recordWorkTime(long duration)throws ModelException
	{
		Log.println(2, "WorkItemImpl.recordWorkTime");
		
		if( duration > 40000000000L )
			throw new ModelInternalException(ErrorMessage.INVALID_WORK_TIME);
		
		try {
			if (_iflowPi == null) {
				getIflowPi();
			}
		
			_iflowPi.recordWorkTime(_niId, duration);
		
			} 
		catch (Exception e) {
			Log.println(0,"WorkItemImpl.recordWorkTime: " + e);
			throw new WFInternalException(ErrorMessage.SERVER_LOGOUT_FAILED, e);
		}	
	}

	/**
	 * A voting node instance supplies its own due date. Any other node instance is cast to
	 * ActivityNodeInstance, and a different class raises ClassCastException.
	 */
	public Date getDueDate() throws ModelException {
		NodeInstance ni = this.getNodeInstanceInternal();
		if (ni instanceof VotingActivityNodeInstance)
			return ((VotingActivityNodeInstance) ni).getDueDate();
		else
			return ((ActivityNodeInstance) ni).getDueDate();

	}

	/**
	 * Converts each server name-value entry into a DataItemImpl, with its type name from
	 * DataItemRefImpl, and replaces the worklist cache. A failure is only logged and leaves the
	 * cache as it was.
	 */
	private void constructDataItem(NameValueSet nvs) {

		try {
			Vector vect = new Vector();
			NameValueStruct[] dataItemNvs = nvs.getAll();
			int length = dataItemNvs.length;
			for (int i = 0; i < length; i++) {
				String utype = DataItemRefImpl
						.convTypeServerToModel(dataItemNvs[i].ve.type);
				DataItemImpl di = new DataItemImpl(dataItemNvs[i].name, utype,
						dataItemNvs[i].ve.value);
				vect.add(di);			}

			DataItem[] data = new DataItemImpl[vect.size()];
			
			vect.copyInto(data);

			
			workListUdaCache = data;
		} catch (Exception e) {
			swallowException(e, "constructDataItem");
		}
	}

	/**
	 * Always throws. A ModelInternalException is rethrown as is, and other ModelException or
	 * IflowException types are wrapped. Anything else becomes COMMUNICATION_TO_SERVER_FAILED with
	 * the cause kept.
	 */
	private static void wrapAndThrow(Exception e) throws ModelInternalException {
		Log.println(2, "ProcessInstanceImpl.wrapAndThrow");
		ModelInternalException newEx = null;
		if( e instanceof ModelInternalException )
		{
			newEx = (ModelInternalException)e;
		}
		else if( e instanceof ModelException )	{
			newEx = new ModelInternalException( (ModelException)e );
		}
		else if( e instanceof IflowException )	{
			newEx = new ModelInternalException( (IflowException)e );
		}
		else {
			newEx = new ModelInternalException( ErrorMessage.COMMUNICATION_TO_SERVER_FAILED, e );
		}
		
		throw newEx;
	}
}
