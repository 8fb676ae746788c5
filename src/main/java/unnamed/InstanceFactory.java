package unnamed;

interface InstanceFactory {
    Object createHandler(DependencyContainer container);
}
