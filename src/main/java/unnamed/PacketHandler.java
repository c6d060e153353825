/*
 * Callback for handing a TaggedValue packet to an implementing processor.
 */
package unnamed;

public interface PacketHandler
{
    void handlePacket(TaggedValue packet);
}
