/*
 * A base for Live Editor tool sets. It holds a toolstrip tool set and records each property
 * listener it attaches to an action, so dispose can detach them all and release the tool set. It
 * also builds child actions that wrap a parent action, with one variant that copies the parent's
 * non-empty name changes.
 */
package com.mathworks.mde.liveeditor;

import com.mathworks.mwswing.ChildAction;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.util.Pair;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.Action;

public class AbstractLiveEditorToolSet{
    protected TSToolSet fToolSet;
    /**
     * Keeps each action and listener pair so dispose can remove exactly the listeners this class
     * added.
     */
    private ArrayList<Pair<MJAbstractAction, PropertyChangeListener>> fActionPropertyListeners = new ArrayList<Pair<MJAbstractAction, PropertyChangeListener>>();

    protected void dispose() {
        // The null check makes a second dispose harmless; after dispose the list is null, so
        // addPropertyChangeListener would then throw.
        if (fActionPropertyListeners != null) {
            for (Pair<MJAbstractAction, PropertyChangeListener> pair : fActionPropertyListeners) {
                pair.getFirst().removePropertyChangeListener(pair.getSecond());
            }
            fActionPropertyListeners.clear();
            fActionPropertyListeners = null;
        }
        if (fToolSet != null) {
            fToolSet.dispose();
            fToolSet = null;
        }
    }


    protected void addPropertyChangeListener(MJAbstractAction action, PropertyChangeListener listener){
        // The pair is recorded before attaching, so every attached listener is known to dispose.
        fActionPropertyListeners.add(new Pair<MJAbstractAction, PropertyChangeListener>(action, listener));
        action.addPropertyChangeListener(listener);
    }

    protected static ChildAction getChildJSAction(MJAbstractAction action) {
        return new ChildAction(action);
    }

    protected static ChildAction getChildNameChangingJSAction(MJAbstractAction action)
    {
        return new ChildAction(action){
            @Override
            public void propertyChange(PropertyChangeEvent evt)
            {
                super.propertyChange(evt);
                // follow non-empty name changes of the parent action
                Object nameVal = evt.getNewValue();
                // A rename to "Run" is copied to the child; null or empty names are ignored, so
                // the child keeps its last label.
                if(evt.getPropertyName().equals(Action.NAME) && nameVal != null && !((String)nameVal).isEmpty())
                {
                    setName((String)nameVal);
                }
            }
        };
    }

}
