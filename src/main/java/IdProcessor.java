/**
 * Callback with a single method that receives one ID string.
 */
interface IdProcessor
{
	void processId(String id);
}
