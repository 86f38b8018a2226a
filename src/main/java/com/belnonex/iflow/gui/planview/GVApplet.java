/*
 * Shows a workflow plan as a graph in a scrollable pane and switches it in and out of edit mode,
 * with a node palette toolbar while editing. init builds the GVPane, wraps it in a JScrollPane,
 * registers the applet under "GPUI" and looks up the "Thumbnail" applet. startEdit, cancelEdit and
 * commitEdit send the request to gPane.model if present, otherwise to gPane.modelPI. They then set
 * gPane.editMode, show or hide the palette, and scroll back to the origin. Custom node types are
 * read from an XML file into the NodeTypes singleton, and the palette reads that singleton when it
 * is first built. Help pages open through the applet context, or else through an external browser
 * command.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DataSourceConfParser;
import com.belnonex.iflow.gui.api.GraphicalView;
import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.util.AppletList;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.util.WFInternalException;
import com.belnonex.iflow.model.util.WFServerException;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.WFSession;
import com.belnonex.iflow.common.ErrorMessage;

import java.applet.AppletContext;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Graphical Visualizer (of the node based view) for the workflow proxy.
 *
 */

public class GVApplet extends TWFAGP implements GraphicalView
{
    // the name of the custom nodes definition xml file
    private static final String	CUSTOM_NODES_XML_CONF_FILE_NAME = "CustomNodesDef.xml";

    /**
     * Toolbar type codes for setToolbar; only EXPANDED_TOOLBAR with visible true selects the
     * labelled layout, any other combination gives the icon-only layout.
     */
    private static  final   int STANDARD_TOOLBAR	= 44;
    private static  final   int EXPANDED_TOOLBAR	= 55;
    /**
     * Created on the first setToolbarVisible call and reused after that, so the node types on it
     * are those known when it was first built.
     */
    private        NodePalette toolBar = null;
     /**
      * Static, so it is shared by all instances; open sets it after loadCustomNodes returns, and
      * that method catches its own errors, so a failed load is not tried again.
      */
     private   static        boolean   custNodesSingletonLoaded = false;
    /**
     * Stays null if getGraphics returned null during init and setFontMetrics was never called.
     */
    private FontMetrics fontMetrics;
    /**
     * The thumbnail applet found in AppletList during init; it stays null if none was registered
     * by then, so every use checks it first.
     */
    private TNApplet _tnApplet;

    public GVApplet() {
    	setName("GVApplet");
    }

    /**
     * super.init runs first because gPane, sPane and lock, which are used below, are inherited
     * fields.
     */
    public void init()
    {
        super.init();

        if (getGraphics() != null) {
            fontMetrics = getGraphics().getFontMetrics();
        }

        gPane = new GVPane(this);
        String parentApp =null;
        try{
            // getParameter can throw when the applet has no stub, so any exception is treated as a
            // missing parameter and the no-argument gPane.init is used.
            parentApp = getParameter("ParentApplication");
        }catch(Exception ee){
            parentApp = null;
        }
        if (parentApp !=null){
            gPane.init(parentApp);
        }else{
            gPane.init();
        }
        gPane.setName("GVAppletPane");
        // Applies the pane's initial editMode to its fields, so they start disabled unless the
        // pane begins in edit mode.
        gPane.setFieldsEnabled(gPane.editMode);
        setBackground(Color.white);

        // Builds the scroll pane and registers the applet under the inherited lock; any failure is
        // logged and shown in a dialog, and init carries on.
        synchronized (lock)
        {
            try
            {
                sPane = new JScrollPane(gPane,
                    ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                    ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
                sPane.setViewportView(gPane);


                getContentPane().add(sPane, BorderLayout.CENTER);
                // Both scroll bars move 10 pixels per arrow click.
                sPane.getHorizontalScrollBar().setUnitIncrement(10);
                sPane.getVerticalScrollBar().setUnitIncrement(10);

                sPane.setPreferredSize(getSize());

                // Other applets find this one by the key "GPUI"; the thumbnail is looked up only
                // once, here.
                AppletList.addApplet("GPUI", this);
                _tnApplet = (TNApplet) AppletList.getApplet("Thumbnail");

            }
            catch (Exception e)
            {
                Log.println(0, "GVApplet.init: " + e);
                WindowUtil.errDlg(ErrorMessage.INITIALIZATION_ERROR, e);
            }
        }

        try
        {
        // The look and feel is set after the components exist, so updateComponentTreeUI is needed
        // to restyle them.
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        SwingUtilities.updateComponentTreeUI(this);
			// Creates the NodeTypes singleton early; a failure here is reported with the same
			// look-and-feel error code, because it shares this try block.
			NodeTypes.getInstance();
        }
        catch (Exception e)
        {
            Log.println(0, "GVApplet.init: " + e);
            WindowUtil.errDlg(ErrorMessage.SET_LOOK_AND_FEEL_FAILED, e);
        }
    }

    /**
     * If both gPane.model and gPane.modelPI are null, only the edit flag, the fields and the
     * toolbar change.
     */
    public void startEdit()
            throws WFInternalException, WFServerException,
                       ModelInternalException {
		Log.println(2, "GVApplet.startEdit()");
        if (gPane == null)
        {
            Log.println(0, this + ".startEdit called while gPane is null.");
            return;
        }

        if (gPane.model !=null) {
            // Resets the zoom and scrolls to the origin before editing starts.
            Identity();
            if (!gPane.model.isInEditMode())
            {
                // Asks the model to start editing only when it is not already editing, so a second
                // startEdit call does not restart it.
                gPane.model.startEdit();
            }

            // an empty plan gets a start node
            if( gPane.model.getNodes().length == 0 ){
                ((GVPane)gPane).createStartNode(50, 50);
            }
        } else if (gPane.modelPI != null) {
            // On the modelPI path the pending-event arrows are drawn during the structural edit;
            // cancelEdit and commitEdit turn them off again.
            gPane.modelPI.startStructuralEdit();
            gPane.drawEventPendingArrows(true);
        }

        // editMode is set only after the model calls; if one of them throws, the pane stays out of
        // edit mode and the toolbar stays hidden.
        gPane.editMode = true;

        setToolbarVisible(gPane.editMode);
        gPane.setFieldsEnabled(gPane.editMode);

        // validate is needed because setToolbarVisible added a component.
        validate();
        repaint();
    }

    /**
     * Undoes the current edit on whichever model is present, then puts the UI back into view mode.
     */
    public void cancelEdit()
            throws WFInternalException, WFServerException, ModelException
    {
        if (gPane == null)
        {
            Log.println(0, "GVApplet.cancelEdit called while gPane is null.");
            return;
        }

		if (gPane.model != null) {
			gPane.model.cancelEdit();
		} else if (gPane.modelPI != null) {
			gPane.modelPI.cancelStructuralEdit();
			gPane.drawEventPendingArrows(false);
			// Only the modelPI path clears the plan detail and resets the view.
			gPane.clearPlandetail();
            gPane.setView();
		}
        gPane.editMode = false;

        gPane.setFieldsEnabled(gPane.editMode);
        setToolbarVisible(gPane.editMode);

        // The main view and the thumbnail are both scrolled back to the origin.
        scrollGVToOriginal();
        if(_tnApplet != null)
           _tnApplet.scrollGVToOriginal();

         // An arrow drag that is still in progress is dropped by clearing its line segments.
         if (((GVPane)gPane).arrowStarted)
            ((GVPane)gPane).drawLines.removeAllElements();

        validate();
        repaint();
    }

      /**
       * Leaves edit mode in the UI only, without cancelling or committing the model; it does
       * nothing when not in edit mode.
       */
      public void checkToolbar(){
        if ( gPane.editMode) {
            gPane.editMode = false;
            gPane.setFieldsEnabled(gPane.editMode);
            setToolbarVisible(gPane.editMode);
            scrollGVToOriginal();
            validate();
            repaint();
        }
    }

    /**
     * Like cancelEdit, but it commits instead, clears the selection, and refreshes through
     * updateView.
     */
    public void commitEdit()
            throws WFInternalException, WFServerException, ModelInternalException {
        if (gPane == null)
        {
            Log.println(0, "GVApplet.commitEdit called while gPane is null.");
            return;
        }

		if (gPane.model != null) {
			gPane.model.commitEdit();
		} else if (gPane.modelPI != null) {
			gPane.modelPI.commitStructuralEdit();
			gPane.drawEventPendingArrows(false);
		}
        gPane.editMode = false;
        ((GVPane)gPane).setSelObj(null);
        ((GVPane)gPane).twfagp.fireSelectionEvent();
        setToolbarVisible(gPane.editMode);
        scrollGVToOriginal();
        if(_tnApplet != null)
           _tnApplet.scrollGVToOriginal();

        gPane.setFieldsEnabled(gPane.editMode);

        if (((GVPane)gPane).arrowStarted)
            ((GVPane)gPane).drawLines.removeAllElements();

        updateView();
    }

    /**
     * Invalidating the pane makes validate lay it out again; any exception is only printed.
     */
    public void updateView(){
        try{
            gPane.invalidate();
            validate();
            repaint();
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Assumes gPane is a GVPane, as every cast in this class does.
     */
    public void setSelectedNodeState(int new_state) throws ModelException{
        ((GVPane)gPane).setSelectedNodeState(new_state);
    }

    public void pagesToPrint()
    {
        if (gPane == null)
            return;

        ((GVPane)gPane).setPrint();
    }

    public void ZoomIn() {
        if (gPane == null)
            return;

        ((GVPane)gPane).setZoomIn();
    }

    public void ZoomOut() {
        if (gPane == null)
            return;

        ((GVPane)gPane).setZoomOut();
    }

    /**
     * Set only through setWFSession; showDocumentWithoutAppletCnotext reads the server base URL
     * from it, while loadCustomNodes uses its own argument.
     */
    private WFSession wfs;

    public void setWFSession(WFSession wfs) {
        this.wfs = wfs;
    }

    /**
     * Resets the pane's transform, then scrolls the view back to the origin.
     */
    public void Identity()   {
        if (gPane == null)
            return;

        ((GVPane)gPane).setIdentity();
        scrollGVToOriginal();
    }

    /**
     * toolBar is null until setToolbarVisible has run once; until then this call has no effect.
     * The new flag affects only buttons built after this call.
     */
    public void setToolbar(int toolBarType, boolean visible) {
        if (toolBar != null)
            toolBar.setToolbar(toolBarType, visible);
    }

    /**
     * Creating the palette already adds it to the content pane, so even a first call with false
     * must remove it. The pane is switched back to pointer mode on every call. Showing the palette
     * selects the pointer button and puts the toolbar at NORTH in horizontal orientation, whatever
     * layout it was built with.
     */
    void setToolbarVisible(boolean new_state){

        if(toolBar == null)
            toolBar = new NodePalette(this);

        ((GVPane)gPane).setUsingPointer();
        if (new_state){
            toolBar.setDefaultButton();
            toolBar.setOrientation(JToolBar.HORIZONTAL);
            getContentPane().add(toolBar, BorderLayout.NORTH);
          }
        else{
                remove(toolBar);
        }
    }

    public void setFontMetrics(FontMetrics fontMetricsParam)
    {
        fontMetrics = fontMetricsParam;
    }

    /**
     * Reports true when there is no pane yet.
     */
    public boolean isPopupEnabled() {
        if (gPane == null)
            return true;
        return ((GVPane)gPane).isPopupEnabled();
    }

    public void setPopupEnabled(boolean flag) {
        if (gPane == null)
            return;

        ((GVPane)gPane).setPopupEnabled(flag);
    }

    // custom node types are loaded once, on the first open after login
    public void open(WFApp app) {
        // super.open runs first, so the inherited state is updated before the session is read.
        super.open(app);
        if (app.isLoggedIn() &&
                app.getDocRepository() != null
                   && !custNodesSingletonLoaded) {
        	loadCustomNodes(app.getWFSession());
                    custNodesSingletonLoaded = true;
        }
    }

    /**
     * Each customNode element becomes a CustomNodeTypeImpl in NodeTypes. A bad element shows its
     * own error dialog and the loop goes on; for example, with three elements where the second
     * throws ModelException, the first and third are still added. A null document means there is
     * nothing to load. Any other exception stops the whole load and shows a single error dialog.
     */
    public void loadCustomNodes(WFSession wfs)  {
        try {
				NodeTypes allNodes = NodeTypes.getInstance();
			Document doc = DataSourceConfParser.getXmlConfigFileDocument(wfs, CUSTOM_NODES_XML_CONF_FILE_NAME);
			if (doc == null) return;

            NodeList custnodes = DOMUtils.findNodes(doc.getDocumentElement(), "customNode");
			if (custnodes != null) {
                  for(int i=0 ; i<custnodes.getLength(); i++) {
						try {
							CustomNodeType cn = new CustomNodeTypeImpl(custnodes.item(i));
                            allNodes.addType(cn);
						} catch (ModelException ex) {
							WindowUtil.errDlg(ex.getErrorCode(), ex);
                        }
                  }
            }
        }  catch(Exception ex) {
			Log.println(0, "GVApplet.loadCustomNodesFromXml()");
			WindowUtil.errDlg(ErrorMessage.ERROR_READING_CUST_NODE_XML_FILE, ex);
			ex.printStackTrace();
        }
    }

    /**
     * Resolves "help/devmgr/" plus HelpCtx against the code base; for example, "edit.html" becomes
     * help/devmgr/edit.html under the code base. getContent checks that the file can be fetched
     * before a window opens, and an error dialog is shown if it cannot. With no applet context, or
     * when getting one throws, the external browser is used instead.
     */
    public void showHelpSection(String HelpCtx)  {

        Log.println(2, "IflowUI.showHelpSection");
        try
        {
            String helpCtxUrl = "help/devmgr/" + HelpCtx;
            AppletContext acontext = getAppletContext();
            if (acontext == null) {
                showDocumentWithoutAppletCnotext(HelpCtx);
                return;
            }
            try {
                URL url = getCodeBase();
                URL helpURL = new URL(url, helpCtxUrl);
                helpURL.getContent();
                acontext.showDocument(helpURL, "_blank");
            } catch(Exception ee) {
                WindowUtil.errDlg(ErrorMessage.HELP_FILE_IS_NOT_FOUND, helpCtxUrl);
            }
        }  catch(Exception e) {
            showDocumentWithoutAppletCnotext(HelpCtx);
        }
    }

    /**
     * Builds the URL from the session's TWFServerBaseURL option plus "/jsp/help/devmgr/" and
     * HelpCtx. Any failure, including a null wfs, is only logged.
     */
    public void showDocumentWithoutAppletCnotext(String HelpCtx) {
        try
        {
            Log.println(2, "IflowUI.showDocumentWithAppletCnotext");
            String helpCtxUrl = "help/devmgr/" + HelpCtx;
            String helpURL =  wfs.getServerOption("TWFServerBaseURL") + "/jsp/" + helpCtxUrl;
            BrowserControl bc = new BrowserControl();
            bc.displayURL(helpURL);

        } catch(Exception e) {
            Log.println(0, "IflowUI.showDocumentWithAppletCnotext: " + e);
        }
    }

    // loads a class by name, turning a missing class into NoClassDefFoundError
	static Class classForName(String className) {
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	class BrowserControl {
		private static final String WIN_ID = "Windows";
		// The default system browser under windows.
		private static final String WIN_PATH = "rundll32";
		// The flag to display a url.
		private static final String WIN_FLAG = "url.dll,FileProtocolHandler";
		// The default browser under unix.
		private static final String UNIX_PATH = "netscape";
		// The flag to display a url.
		private static final String UNIX_FLAG = "-remote openURL";

		/**
		 * On Windows, the URL goes to the rundll32 URL handler. Elsewhere, the remote command is
		 * tried and waitFor blocks the calling thread until it exits. A failure to start either
		 * command shows the help-not-found dialog with the URL.
		 */
		void displayURL(String url) {
			boolean windows = isWindowsPlatform();
			String cmd = null;
			try {
				if (windows) {
					cmd = WIN_PATH + " " + WIN_FLAG + " " + url;
					Runtime.getRuntime().exec(cmd);
				} else {
					// Under Unix, Netscape has to be running for the "-remote"
					// command to work. So, we try sending the command and
					// check for an exit value. If the exit command is 0,
					// it worked, otherwise we need to start the browser.
					cmd = UNIX_PATH + " " + UNIX_FLAG + "(" + url + ")";
					Process p = Runtime.getRuntime().exec(cmd);
					try {
						// wait for exit code -- if it's 0, command worked,
						// otherwise we need to start the browser up.
						int exitCode = p.waitFor();
						if (exitCode != 0) {
							// Command failed, start up the browser
							cmd = UNIX_PATH + " " + url;
							// The browser started here is not waited on.
							p = Runtime.getRuntime().exec(cmd);
						}
					} catch (InterruptedException x) {
						System.err.println("Error bringing up browser, cmd='" + cmd + "'");
						System.err.println("Caught: " + x);
					}
				}
			} catch (IOException x) {
				// couldn't exec browser
				WindowUtil.errDlg(ErrorMessage.HELP_FILE_IS_NOT_FOUND, url);
			}
		}

		/**
		 * A missing os.name property counts as not Windows.
		 */
		boolean isWindowsPlatform() {
			String os = System.getProperty("os.name");
			if (os != null && os.startsWith(WIN_ID)) return true;
			else return false;
		}
	}


	/**
	 * A floating toolbar of toggle buttons in one ButtonGroup, so only one tool is selected at a
	 * time. Pointer and Arrow come first, then the node types. Each button passes its choice to
	 * GVPane.
	 */
	private static class NodePalette extends JToolBar implements ActionListener
	{
	        private ButtonGroup toolBarBtnGrp;
	        private boolean beginnerPalette;
	        private JToggleButton buttonPointer;

	        private final GVApplet applet;

	        public NodePalette(GVApplet applet)
	        {
	            // The toolbar title is the localized text for "Component Palette".
	            super(applet.msgCat.getMsg("Component Palette"));
	        	this.applet = applet;
	            beginnerPalette = false;
	            initToolBar();
	        }

	        private void initToolBar()
	        {
	            setBorderPainted(true);
	            setFloatable(true);
	            setBackground(Color.lightGray);
	            setForeground(Color.white);
	            toolBarBtnGrp = new ButtonGroup();

	            buttonPointer = new JToggleButton(new PointerAction(this));
	            buttonPointer.setName("Pointer");
	            if(beginnerPalette) buttonPointer.setText(applet.msgCat.getMsg("Pointer"));
	            addButton(buttonPointer, "Pointer", buttonPointer.getIcon());

	            JToggleButton b = new JToggleButton(new ArrowAction(this));
	            b.setName("Arrow");
	            if(beginnerPalette) b.setText(applet.msgCat.getMsg("Arrow"));
	            addButton(b, "Arrow", b.getIcon());

	            // add enabled task types. Add order corresponds to palette order.
	                NodeTypes allNodes = NodeTypes.getInstance();

	            // Built-in types of the ten listed base types get fixed slots 0 to 9, and every
	            // other type gets the next slot from 10 upward in iteration order. For example,
	            // iterating Activity, custom X, Exit, custom Y gives slots 1, 10, 0 and 11, so the
	            // palette order is Exit, Activity, X, Y. If two built-ins share a base type, the
	            // later one replaces the earlier in that slot.
	            NodeType one;
	            Hashtable mNodes = new Hashtable();
	            int mmi = 10;
	            Iterator itr = allNodes.iterator();
	            while (itr.hasNext())
	            {
					one = (NodeType) itr.next();
	                 if(!one.isCustomNodeType() && one.getBaseTypeId() == Node.TYPE_EXIT){  mNodes.put(new Integer(0), one);}
	                 else if(!one.isCustomNodeType() && one.getBaseTypeId() == Node.TYPE_ACTIVITY){mNodes.put(new Integer(1), one);}
	                 else if(!one.isCustomNodeType() && one.getBaseTypeId() == Node.TYPE_VOTING_ACTIVITY){mNodes.put(new Integer(2), one);}
	                 else if(!one.isCustomNodeType() && one.getBaseTypeId() == Node.TYPE_AND){mNodes.put(new Integer(3), one);}
	                 else if(!one.isCustomNodeType() && one.getBaseTypeId() == Node.TYPE_OR){mNodes.put(new Integer(4), one);}
	                 else if(!one.isCustomNodeType() && one.getBaseTypeId() == Node.TYPE_DELAY){mNodes.put(new Integer(5), one);}
	                 else if(!one.isCustomNodeType() && one.getBaseTypeId() == Node.TYPE_SUB_PROCESS){mNodes.put(new Integer(6), one);}
	                 else if(!one.isCustomNodeType() && one.getBaseTypeId() == Node.TYPE_CHAINED_PROCESS){mNodes.put(new Integer(7), one);}
	                 else if(!one.isCustomNodeType() && one.getBaseTypeId() == Node.TYPE_REMOTE_SUB_PROCESS){mNodes.put(new Integer(8), one);}
	                 else if(!one.isCustomNodeType() && one.getBaseTypeId() == Node.TYPE_CONDITION){mNodes.put(new Integer(9), one);}
	                 else {mNodes.put(new Integer(mmi++), one); }
	            }
	            // Slots 0 to mmi-1 are read in order and empty slots are skipped, so every entry
	            // is reached even when the keys have gaps.
	            for (int mi = 0; mi < mmi; mi++ ) {
	              one = (NodeType)mNodes.get(new Integer(mi));
	              // Types with no palette image get no button.
	              if ( one != null && one.getPaletteImage() != null) {
	                  createToolBarButton(one);
	              }
	            }

	            // The glue after the last button keeps the buttons packed at the start of the
	            // toolbar.
	            add(Box.createHorizontalGlue());

	            // The palette adds itself to the applet's content pane here, at EAST when vertical
	            // or at NORTH when horizontal.
	            if(beginnerPalette){
	                applet.getContentPane().add(this, BorderLayout.EAST);
	                setOrientation(SwingConstants.VERTICAL);
	            }
	            else{
	                applet.getContentPane().add(this, BorderLayout.NORTH);
	                setOrientation(SwingConstants.HORIZONTAL);
	            }
	        }

	        /**
	         * In the compact layout a button is its icon plus 3 pixels each way, for example 27 by
	         * 27 for a 24 by 24 icon. The labelled layout keeps the text width. The maximum size
	         * equals the preferred size so the toolbar does not stretch the buttons. name is also
	         * the message key for the tooltip.
	         */
	        private void addButton(JToggleButton b, String name, Icon icn)
	        {
	        	Dimension dim;
	        	if(beginnerPalette)
	        	{
	        		dim = new Dimension(b.getPreferredSize().width, icn.getIconHeight()+3);
	        	}
	        	else
	        	{
	        		dim = new Dimension(icn.getIconWidth()+3, icn.getIconHeight()+3);
	        	}

	        	b.setToolTipText(applet.msgCat.getMsg(name));
	        	Insets margins = new Insets(0,0,0,0);

	        	b.setName(name);
	        	b.setPreferredSize(dim);
	        	b.setMaximumSize(dim);
	            b.setMargin(margins);

	            toolBarBtnGrp.add(b);
	            add(b);
	        }


			private JToggleButton createToolBarButton(NodeType nt) {
				return createToolBarButton( nt.getUiClassName(),
						     	   nt.getName(),
						     	   (nt.getPaletteImage()));
		    }

		    /**
		     * The action command carries the type's UI class name, and actionPerformed passes it
		     * to the pane as the node type to add.
		     */
		    private JToggleButton createToolBarButton(String id, String name, Image img)
		    {
		        ImageIcon icn = new  ImageIcon(img);
		        JToggleButton btn;
		        if(beginnerPalette)
		        {
		            btn = new JToggleButton( name, icn );
		        }
		        else
		        {
		            btn = new JToggleButton(icn);
		        }
		        btn.addActionListener(this);

		        btn.setActionCommand(id);

	            addButton(btn, name, icn);

		        return    btn;
		    }

		    /**
		     * Changes only the flag; buttons that already exist keep their layout.
		     */
		    public void setToolbar(int toolBarType, boolean visible){
		        if(toolBarType == EXPANDED_TOOLBAR  && visible == true){
		              beginnerPalette = true;
		        }else{
		              beginnerPalette = false;
		        }
		    }

	        /**
	         * setSelected marks the pointer button without firing its action, which is why
	         * setToolbarVisible sets pointer mode on the pane separately.
	         */
	        public void setDefaultButton(){
	            buttonPointer.setSelected(true);
	        }

	        /**
	         * Node-type buttons send their action command, the UI class name, to the pane as the
	         * type of node to place next.
	         */
	        public void actionPerformed(ActionEvent event)
	        {
				if (applet.gPane == null)
				{
					return;
				}
				((GVPane) applet.gPane).setAddNodeType(event.getActionCommand());
	        }

	        private static class PointerAction extends AbstractAction
	        {
	        	private final NodePalette palette;

	        	public PointerAction(NodePalette palette)
	        	{
					// The icon is loaded relative to NodePalette's class; the Class object is
					// looked up once and cached in nodePaletteClass.
					super("",
						new ImageIcon(((nodePaletteClass == null)?(nodePaletteClass = classForName("com.belnonex.iflow.gui.planview.GVApplet$NodePalette")):nodePaletteClass).getResource("images/pointer.gif")));
					this.palette = palette;
	        	}

				public void actionPerformed(ActionEvent evt) {
					((GVPane) palette.applet.gPane).setUsingPointer();
				}
	        }

			/**
			 * Lazily filled cache shared by PointerAction and ArrowAction.
			 */
			static Class nodePaletteClass;

			private static class ArrowAction extends AbstractAction {
				private final NodePalette palette;

				public ArrowAction(NodePalette palette) {
					super("",
						new ImageIcon(((nodePaletteClass == null)?(nodePaletteClass = classForName("com.belnonex.iflow.gui.planview.GVApplet$NodePalette")):nodePaletteClass).getResource("images/gparrow.gif")));
	        		this.palette = palette;
	        	}

				/**
				 * Switches the pane into arrow-drawing mode.
				 */
				public void actionPerformed(ActionEvent evt) {
					((GVPane) palette.applet.gPane).setAddingArrows();
				}
	        }

	}
}  // ---- end of class ----
