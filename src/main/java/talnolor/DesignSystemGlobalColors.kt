/*
 * Holds one design-system palette as a single immutable value, with colors grouped into sets by
 * area: canvas, surfaces, map, navigation, brand colors, means of transport and UI components.
 * Every property has a default, so the no-argument constructor yields a complete palette. In it,
 * each color is either ColorConstants.unspecified or whatever that set's own no-argument
 * constructor supplies. A concrete theme can pass only the sets it defines. It can also call the
 * generated copy on an existing palette to replace some sets and keep the rest.
 */
package talnolor

/**
 * The sets built here with explicit arguments get ColorConstants.unspecified in every slot, nested
 * variant sets included. Primary and secondary each take five values plus a variant set of four,
 * brands takes twenty-eight and meansOfTransport thirty. Every explicit default passes its values
 * by position, so it must match the order and count of that set's constructor parameters.
 * SurfaceLvl2, surfaceFareLvl2, states, system, button, chip, form and message use their own
 * no-argument constructors, so those classes decide their defaults. As a data class, equals,
 * hashCode and copy cover all twenty properties.
 */
data class DesignSystemGlobalColors(
    val surfaceLvl2: SurfaceLvl2ColorSet = SurfaceLvl2ColorSet(),
    val surfaceFareLvl2: SurfaceFareLvl2ColorSet = SurfaceFareLvl2ColorSet(),
    val canvas: CanvasColorSet = CanvasColorSet(
        ColorConstants.unspecified, ColorConstants.unspecified, ColorConstants.unspecified
    ),
    val surface: SurfaceColorSet = SurfaceColorSet(
        ColorConstants.unspecified, ColorConstants.unspecified
    ),
    val map: MapColorSet = MapColorSet(
        ColorConstants.unspecified, ColorConstants.unspecified, ColorConstants.unspecified,
        ColorConstants.unspecified
    ),
    val navigationBar: NavigationBarColorSet = NavigationBarColorSet(
        ColorConstants.unspecified, ColorConstants.unspecified, ColorConstants.unspecified,
        ColorConstants.unspecified, ColorConstants.unspecified
    ),
    val primary: PrimaryColorSet = PrimaryColorSet(
        ColorConstants.unspecified, ColorConstants.unspecified, ColorConstants.unspecified,
        ColorConstants.unspecified, ColorConstants.unspecified,
        PrimaryVariantColorSet(
            ColorConstants.unspecified, ColorConstants.unspecified, ColorConstants.unspecified,
            ColorConstants.unspecified
        )
    ),
    val secondary: SecondaryColorSet = SecondaryColorSet(
        ColorConstants.unspecified, ColorConstants.unspecified, ColorConstants.unspecified,
        ColorConstants.unspecified, ColorConstants.unspecified,
        SecondaryVariantColorSet(
            ColorConstants.unspecified, ColorConstants.unspecified, ColorConstants.unspecified,
            ColorConstants.unspecified
        )
    ),
    val shadow: ShadowColorSet = ShadowColorSet(
        ColorConstants.unspecified, ColorConstants.unspecified, ColorConstants.unspecified,
        ColorConstants.unspecified
    ),
    val basic: BasicColorSet = BasicColorSet(
        ColorConstants.unspecified, ColorConstants.unspecified, ColorConstants.unspecified,
        ColorConstants.unspecified
    ),
    val states: StatesColorSet = StatesColorSet(),
    val system: SystemColorSet = SystemColorSet(),
    val brands: BrandsColorSet = BrandsColorSet(
        ColorConstants.unspecified, ColorConstants.unspecified, ColorConstants.unspecified,
        ColorConstants.unspecified, ColorConstants.unspecified, ColorConstants.unspecified,
        ColorConstants.unspecified, ColorConstants.unspecified, ColorConstants.unspecified,
        ColorConstants.unspecified, ColorConstants.unspecified, ColorConstants.unspecified,
        ColorConstants.unspecified, ColorConstants.unspecified, ColorConstants.unspecified,
        ColorConstants.unspecified, ColorConstants.unspecified, ColorConstants.unspecified,
        ColorConstants.unspecified, ColorConstants.unspecified, ColorConstants.unspecified,
        ColorConstants.unspecified, ColorConstants.unspecified, ColorConstants.unspecified,
        ColorConstants.unspecified, ColorConstants.unspecified, ColorConstants.unspecified,
        ColorConstants.unspecified
    ),
    val meansOfTransport: MeansOfTransportColorSet = MeansOfTransportColorSet(
        ColorConstants.unspecified, ColorConstants.unspecified, ColorConstants.unspecified,
        ColorConstants.unspecified, ColorConstants.unspecified, ColorConstants.unspecified,
        ColorConstants.unspecified, ColorConstants.unspecified, ColorConstants.unspecified,
        ColorConstants.unspecified, ColorConstants.unspecified, ColorConstants.unspecified,
        ColorConstants.unspecified, ColorConstants.unspecified, ColorConstants.unspecified,
        ColorConstants.unspecified, ColorConstants.unspecified, ColorConstants.unspecified,
        ColorConstants.unspecified, ColorConstants.unspecified, ColorConstants.unspecified,
        ColorConstants.unspecified, ColorConstants.unspecified, ColorConstants.unspecified,
        ColorConstants.unspecified, ColorConstants.unspecified, ColorConstants.unspecified,
        ColorConstants.unspecified, ColorConstants.unspecified, ColorConstants.unspecified
    ),
    val avatar: AvatarColorSet = AvatarColorSet(
        ColorConstants.unspecified, ColorConstants.unspecified, ColorConstants.unspecified,
        ColorConstants.unspecified
    ),
    val button: ButtonColorSet = ButtonColorSet(),
    val chip: ChipColorSet = ChipColorSet(),
    val form: FormColorSet = FormColorSet(),
    val notificationBadge: NotificationBadgeColorSet = NotificationBadgeColorSet(
        ColorConstants.unspecified, ColorConstants.unspecified, ColorConstants.unspecified
    ),
    val message: MessageColorSet = MessageColorSet()
)
