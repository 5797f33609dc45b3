/*
 * Hands each object stored by IdRegistry to RegistryData.setBank as a byte array; the source's
 * bank count sizes the registry.
 */
package jp.calvotor.puyo15th.registry;

public final class ByteArrayBufferBinding extends IdRegistry {
	private final RegistryData source;
	
	ByteArrayBufferBinding(final RegistryData source) {
		super(source.getBankCount());
		this.source = source;
	}
	
	@Override
	protected final void store(final int bankId, final Object object) {
		this.source.setBank(bankId, (byte[]) object);
	}
}
