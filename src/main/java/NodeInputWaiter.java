/**
 * Callback contract: requested node count, each nodeRep to process, and cancellation.
 */
interface NodeInputWaiter {
	void waitCancelled();
	void getNodeInput(int nodes);
	void processNodeInput(nodeRep node);
}
