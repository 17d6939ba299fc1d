/*
 * Callbacks for lawyer and demand actions: paying, resolving, cancelling, evaluating, contacting
 * and item clicks.
 */
package cn.melrerix.app.callback;

public interface LawyerActionListener {
	public void OnPayMoneyToLawyer();

	public void OnResolveLawyerUser(int accountID, String accountName);

	public void OnCancelResolveDemand();

	public void OnEvaluateLawyer();
	
	public void OnContactItemClick(String url, int relationID);
	
	public void OnItemClick(int relationID);
}
