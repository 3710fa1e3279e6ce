// callbacks from the TalkThread link
public interface ViewParent 
{
     // when new message comes in over link
     public void handleMessage(String mes);  
     public void showStatus(String mes); // for informing user of wahts going on
     /**
      * ViewBrowserPlay leaves this empty.
      */
     public void setMessageImage(String transName);
}
