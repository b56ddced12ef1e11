package com.zentetor.entity;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Abstract model.
 */
public class AbstractModel {
  /**
   * Fires events with this model as their source. Marked transient, so it is left out when the
   * model is serialized.
   */
  private transient PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

  /**
   * Adds property change listener.
   * @param listener Property change listener.
   */
  public void addPropertyChangeListener(PropertyChangeListener listener) {
    // Listeners added here receive changes to every property.
    changeSupport.addPropertyChangeListener(listener);
  }
  /**
   * Adds property change listener.
   * @param propertyName Property name.
   * @param listener Property change listener.
   */
  public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
    // Listeners added here receive changes to the named property only.
    changeSupport.addPropertyChangeListener(propertyName, listener);
  }
  /**
   * Removes property change listener.
   * @param listener Property change listener.
   */
  public void removePropertyChangeListener(PropertyChangeListener listener) {
    changeSupport.removePropertyChangeListener(listener);
  }

  /**
   * Removes property change listener.
   * @param propertyName Property name.
   * @param listener Property change listener.
   */
  public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
    changeSupport.removePropertyChangeListener(propertyName, listener);
  }

  /**
   * Property change.
   * @param propertyName Property name.
   * @param oldValue Old value.
   * @param newValue New value.
   */
  protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
    // PropertyChangeSupport sends no event when oldValue and newValue are equal and non-null.
    changeSupport.firePropertyChange(propertyName, oldValue, newValue);
  }
}
