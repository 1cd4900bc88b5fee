package cn.ralrinor.android.ad;

class ActEndTask implements Runnable {
  final AdWallBridge owner;
  private final String message;  
  ActEndTask(AdWallBridge owner,String message) {
    this.owner = owner;
	this.message = message;
  }
		
  @Override
  public void run() {
    if(AdWallBridge.webView != null){
	   AdWallBridge.webView.loadUrl("javascript:actEnd('"+escapeJsString(message)+"')");
	}
  }

  private static String escapeJsString(String s) {
    if (s == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder(s.length() * 2);
    for (int k = 0; k < s.length(); k++) {
      char c = s.charAt(k);
      if (c < 0x80 && Character.isLetterOrDigit(c)) {
        sb.append(c);
      } else {
        sb.append(String.format("\\u%04x", (int) c));
      }
    }
    return sb.toString();
  }
 }
