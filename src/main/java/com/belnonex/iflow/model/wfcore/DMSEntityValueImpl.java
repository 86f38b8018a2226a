package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.dmsadapter.dataobjects.Entity;
import com.belnonex.iflow.model.workflow.DMSEntityValue;

/**
 * Folder entries returned by the document store, as parallel name and type arrays. The type is
 * the entity type value (0 file, 1 directory).
 */
public class DMSEntityValueImpl implements DMSEntityValue
{
    private String[] _names;
    private int[] _types;

    public DMSEntityValueImpl(Entity[] entities) {
        int n = (entities == null) ? 0 : entities.length;
        _names = new String[n];
        _types = new int[n];
        for (int i = 0; i < n; i++) {
            _names[i] = entities[i].value;
            _types[i] = entities[i].type.value();
        }
    }

    /**
     * A value with a single entry, for example a checked-out local file (type -1).
     */
    public DMSEntityValueImpl(String path, int type) {
        _names = new String[] { path };
        _types = new int[] { type };
    }

    public String[] getNames() {
        return _names;
    }

    public int[] getTypes() {
        return _types;
    }
}
