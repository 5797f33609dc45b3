/*
 * Supplies the key PriorityList.sort orders by, with smaller values nearer the front.
 */
package jp.calvotor.puyo15th.math.container;

public interface Prioritized {

	int getPriority();

}
