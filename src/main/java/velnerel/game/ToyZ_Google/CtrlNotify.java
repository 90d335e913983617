/*
 * Binds a button ID to a parent control and forwards it to the parent's btnNotified; with a null
 * parent, nothing happens.
 */
package velnerel.game.ToyZ_Google;

public class CtrlNotify {
	Ctrl parentCtrl;
	public int btnID;
	public CtrlNotify(Ctrl ctrl, int nID) {
		parentCtrl = ctrl;
		btnID = nID;
	}

	public void ctrlNotified() {
		if(parentCtrl!=null)
			parentCtrl.btnNotified(btnID);
	}
}
