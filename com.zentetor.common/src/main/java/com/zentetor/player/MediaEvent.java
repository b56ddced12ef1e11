/*
 * Plain carrier passed to IMediaEventControl.sendMediaEvent and
 * MediaEventListener.handleMediaEvent, holding the sending control, an int code and an optional
 * name and description. Each constructor sets the control and the code. The shorter constructors
 * leave the name, the description or both null, so handlers must allow null text. All fields are
 * public and can be changed after construction.
 */
package com.zentetor.player;

public class MediaEvent
{
      public IMediaEventControl mediaEventControl = null;
      public int mediaEventCode = -1;

      public String mediaEventName = null;
      public String mediaEventDescription = null;

      public MediaEvent(IMediaEventControl _mediaEventControl, int code)
      {
            this.mediaEventControl = _mediaEventControl;
            this.mediaEventCode = code;
      }

      public MediaEvent(IMediaEventControl _mediaEventControl, int code, String name)
      {
            this.mediaEventControl = _mediaEventControl;
            this.mediaEventCode = code;
            this.mediaEventName = name;
      }

      public MediaEvent(IMediaEventControl _mediaEventControl, int code, String name, String description)
      {
            this.mediaEventControl = _mediaEventControl;
            this.mediaEventCode = code;
            this.mediaEventName = name;
            this.mediaEventDescription = description;
      }
}
